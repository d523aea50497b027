/*
 * A two-pane product picker: the left list shows product groups, the right list shows the chosen
 * group's products as checkable rows, and the running selection is kept in mProductList. onCreate
 * restores an earlier selection and an optional single-choice flag from the intent, wires both
 * adapters, then fetches all groups with the group list at full screen width. Tapping a group
 * narrows the left pane, shows an arrow on that group and loads its products, checking the ones
 * already selected by ProductId. The right button returns mProductList under the same key it was
 * read from.
 */
package com.dorraria.itlp.cycii.ui.two.product.list.seletor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.product.TProductManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectListAdapter;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TActivityBase;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TProductSeletorActivity  extends TActivityBase
{
	/**
	 * This is the selection across all groups. Products are matched by ProductId, ignoring case,
	 * not by object equality.
	 */
	List<TProduct> mProductList = new ArrayList<TProduct>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_activity_product_seletor);
		
		if(getIntent().getExtras().containsKey("ProductList"))
		{
			mProductList = (List<TProduct>)getIntent().getExtras().getSerializable("ProductList");
		}
		
		setActivityTitle("选择推广产品");
		
		this.setActivityRightButton(new TIosButton("添加", false,new TIosButton.IOnClickListener()
		{
			@Override
			public void onClick(TIosButton aSender)
			{
				Intent intent = new Intent();
				// The cast lets the list go in as a Serializable extra, which is how onCreate
				// reads it back.
				intent.putExtra("ProductList", (Serializable)mProductList);
				setResult(RESULT_OK, intent);
				finish();
			}
		}));
		
		rightListView = (ListView) findViewById(R.id.two_activity_product_seletor_lvright);
		mProductListAdapter = new TCheckListAdapter<TProduct>(this)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup aParent)
			{
				// The base row is kept, but its main and front views get color 0, which makes them
				// transparent.
				View v = super.getView(position, convertView, aParent);
				View layout = v.findViewById(R.id.main);
				layout.setBackgroundColor(0);
				View front = v.findViewById(R.id.front);
				front.setBackgroundColor(0);
				return v;
			}

			@SuppressLint("InflateParams")
			@Override
			public View getContentView(int aPosition, TProduct aObj, View contentView)
			{
				// A recycled content view is reused when given, so inflation happens only on first
				// use.
				if (contentView == null)
				{
					contentView = LayoutInflater.from(TProductSeletorActivity.this).inflate(R.layout.two_control_product_seletor_product_item, null);
				}
				TextView tvName = (TextView) contentView.findViewById(R.id.two_control_product_seletor_product_item_txt);
				tvName.setText(aObj.Name);
				
				return contentView;
			}
		};
		// Rows act as check boxes and the adapter's action view is hidden.
		mProductListAdapter.setCheckMode(true);
		mProductListAdapter.showActionView(false);
		// Single mode is on only when the caller passes SingleMode; otherwise several products can
		// be held at once.
		if (getIntent().getExtras().containsKey("SingleMode"))
		{
			mSingleMode = getIntent().getExtras().getBoolean("SingleMode", false);
			mProductListAdapter.setSingleMode(mSingleMode);
		}
		mProductListAdapter.setOnCheckPositionsChangedListener(new TCheckListAdapter.ICheckPositionsChangedListener()
		{
			@Override
			public void onCheckChanged(List<Integer> aCheckedPositions, int aPosition, Boolean aIschecked)
			{
				// Callbacks with no specific row or no check state are ignored.
				if (aIschecked == null || aPosition == -1)
				{
					return;
				}
				TProduct tp = mProductListAdapter.getItemT(aPosition);
				if (aIschecked == true)
				{
					// The add happens first; in single mode the list is then reset to hold just
					// this product.
					mProductList.add(tp);

					if (mSingleMode)
					{
						mProductList.clear();
						mProductList.add(tp);
					}
				} else
				{
					if (mSingleMode == false)
					{
						// Removes the first entry with the same ProductId. Matching by id is
						// needed because the list can hold instances restored from the intent or
						// loaded with another group, not the adapter's own objects.
						for (int mI = 0; mI < mProductList.size(); mI++)
						{
							if (mProductList.get(mI).ProductId.equalsIgnoreCase(tp.ProductId))
							{
								mProductList.remove(mI);
								break;
							}
						}
					} else
					{
						// In single mode, unchecking the one product empties the selection.
						mProductList.clear();
					}
				}
			}
		});
		// The adapter also handles row taps, so tapping a row goes through its check logic.
		rightListView.setOnItemClickListener(mProductListAdapter);
		rightListView.setAdapter(mProductListAdapter);

		mProductGroupListAdapter = new TObjectListAdapter<>(this);
		mProductGroupListAdapter.setItemViewDelegate(new TObjectListAdapter.IItemViewDelegate()
		{
			@Override
			public View getView(int aPosition, LayoutInflater aLayoutInflater, View contentView, ViewGroup aParent)
			{
				if (contentView == null)
				{
					contentView = aLayoutInflater.inflate(R.layout.two_control_product_seletor_group_item, aParent, false);
				}
				TextView tvName = (TextView) contentView.findViewById(R.id.two_control_product_seletor_group_item_txt);
				tvName.setText(mProductGroupListAdapter.getItemT(aPosition).Name);
				View v = contentView.findViewById(R.id.two_control_product_seletor_group_item_arrow);
				// Only the row at selectedPosition shows its arrow; the starting value of -1 hides
				// all of them.
				v.setVisibility(selectedPosition == aPosition ? View.VISIBLE : View.GONE);
				// The arrow's tag holds the group shown in this row.
				v.setTag(mProductGroupListAdapter.getItemT(aPosition));

				return contentView;
			}
		});
		leftLayout = (LinearLayout) findViewById(R.id.two_activity_product_seletor_leftLayout);
		leftListView = (ListView) findViewById(R.id.two_activity_product_seletor_lvleft);
		// Keeps the list's own params object; showMenu changes its width and applies it to
		// leftLayout.
		leftParams = (LinearLayout.LayoutParams) leftListView.getLayoutParams();
		leftListView.setAdapter(mProductGroupListAdapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId)
			{
				// The position is stored before invalidating, so the redraw moves the arrow to
				// this row.
				selectedPosition = aPosition;
				showMenu(true);
				mProductGroupListAdapter.notifyDataSetInvalidated();
				TProductGroup obj = mProductGroupListAdapter.getItemT(aPosition);

				loadProductByGroupId(obj.GroupId);
			}
		});
		// Full screen width is used while only groups show; 100dp is the narrow width once a group
		// is chosen.
		disPlayWidth = getWindowManager().getDefaultDisplay().getWidth();
		minWidth = TUiUtils.dpToPx(this, 100);
		TUiUtilsEx.progressHudInBackground(this, "正在加载产品信息", new TUiUtilsEx.IProgressEx<List<TProductGroup>>()
		{
			@Override
			public List<TProductGroup> executing(TError FError)
			{
				return TProductManager.instance().getAllProductGroupList(getResPath(), FError);
			}

			@Override
			public void completion(List<TProductGroup> result, TError error)
			{
				if (result != null)
				{
					// The groups replace the adapter's contents rather than adding to them.
					mProductGroupListAdapter.clear();
					mProductGroupListAdapter.addAll(result);
					mProductGroupListAdapter.notifyDataSetChanged();
				} else
				{
					// A null result with no error set shows nothing.
					if (TError.hasError(error))
					{
						TUiUtilsEx.toastMessage(TProductSeletorActivity.this, "获取发生错误：", error);
					}
				}
			}

		});
		showMenu(false);
	}

	private void loadProductByGroupId(String gId)
	{
		// The group path is built before the fetch and held final so the background callback can
		// use it.
		final TResPath aPath = TProductManager.instance().AppendProductGroupPath(getResPath(), gId);
		TUiUtilsEx.progressHudInBackground(this, "正在加载产品信息", new TUiUtilsEx.IProgressEx<List<TProduct>>()
		{
			@Override
			public List<TProduct> executing(TError FError)
			{
				return TProductManager.instance().getProductListByGroupId(aPath, FError);
			}

			@Override
			public void completion(List<TProduct> result, TError error)
			{
				if (result != null)
				{
					//fill the adapter with the group's products
					mProductListAdapter.clear();
					mProductListAdapter.addAll(result);
					// Each row whose ProductId is already selected is checked. For example, if P2
					// was picked earlier and appears here at index 1, position 1 is checked.
					for (int i = 0; i < result.size(); i++)
					{
						//check products that are already selected
						for (TProduct mProduct : mProductList)
						{
							if (mProduct.ProductId.equalsIgnoreCase(result.get(i).ProductId))
							{
								mProductListAdapter.setCheckedPosition(i, true);
								break;
							}
						}
					}
					mProductListAdapter.notifyDataSetChanged();
				}
				else if(TError.hasError(error))
				{
					TUiUtilsEx.toastMessage(TProductSeletorActivity.this, "获取发生错误：", error);
				}
			}

		});
	}
	private LinearLayout.LayoutParams leftParams;
	ListView leftListView;
	ListView rightListView;
	/**
	 * The left pane is 100dp wide once a group is picked and full display width otherwise; mIsShow
	 * records the last state applied.
	 */
	private void showMenu(boolean isShow)
	{
		if (isShow)
		{
			leftParams.width = minWidth;
		} else
		{
			leftParams.width = disPlayWidth;
		}
		leftLayout.setLayoutParams(leftParams);
		if (mIsShow != isShow)
		{
			mIsShow = isShow;
		}
	}

	TCheckListAdapter<TProduct> mProductListAdapter;
	TObjectListAdapter<TProductGroup> mProductGroupListAdapter;
	private boolean mIsShow;
	private int disPlayWidth;
	private int minWidth;
	LinearLayout leftLayout;
	private boolean mSingleMode;
	/**
	 * -1 means no group has been chosen yet.
	 */
	private int selectedPosition = -1;
}
