/*
 * Shows the product groups under an account's product root folder as a pull-to-refresh list and
 * hands a tapped group's path to the hosting activity. The folder path comes from the newInstance
 * arguments or from saved state. List data comes from a TBackgroundRefresh whose completion
 * callback stores the result visitor, and ui_updateAll pushes that visitor into the adapter.
 * FDataOkFlag ties these together: onResume starts a load only while no result is held.
 */
package com.dorraria.itlp.cycii.ui.one.product.list.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;

public final class TProductGroupListFragment extends Fragment {
	private static final String K_ProductFolderPath = "ProductFolderPath";

	/**
	 * Host activity, set in onAttach and cleared in onDetach; calls through it assume the fragment
	 * is attached.
	 */
	private IProductListActivity FActivity;
	private TBackgroundRefresh FBackgroundRefresh;

	private TResVisitorAdapter FCtlListAdapter;
	private PullToRefreshListView FCtlListView;

	/**
	 * Folder whose ProductGroup children are listed; set only through ctrl_setProductFolderPath.
	 */
	private TResPath FProductFolderPath;

    /**
     * Last loaded result, kept across view recreation so a list revisited through the back stack
     * can redraw without reloading.
     */
    private IResVisitor FGroupVisitor;
    /**
     * False until a refresh completes for the current folder path; reset whenever the path is set.
     */
    private boolean FDataOkFlag;

	@Override
    public void onAttach(Activity aActivity) {
        // Fails as soon as the fragment is attached when the host cannot receive the callbacks,
        // rather than at the first tap.
        if (!(aActivity instanceof IProductListActivity)) {
        	throw new IllegalStateException(getClass().getSimpleName()
					+ " must implement " + IProductListActivity.class.getSimpleName() + ".");
        }

        FActivity = (IProductListActivity)aActivity;

        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// Saved state wins over the creation arguments; a fragment made without newInstance has
		// neither and fails here.
		if (aSavedInstanceState != null) {
			restoreModelState(aSavedInstanceState);
		} else if (getArguments() != null){
			restoreModelState(getArguments());
		} else {
			throw new RuntimeException();
		}
	}

    @Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		FCtlListAdapter = new TResVisitorAdapter(getActivity(), R.layout.one_control_config_list_action);

		FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public int getObjectViewType(Object aObject) {
				return 0;
			}

			@Override
			public View createItemView(boolean aDropDown, Object aObject,
					LayoutInflater aLayoutInflater, ViewGroup aParent) {
				return null;
			}

			@Override
			public boolean updateItemView(boolean aDropDown, Object aObject,
					View aView) {
				// Each adapter item is a group path; the group is looked up through the product
				// manager, and when it is not found both lines get null text.
				TResPath mPath = (TResPath)aObject;
				TProductGroup mGroup = TBusiness.productManager().getProductGroup(mPath);

				String mS1 = null;
				String mS2 = null;

				if (mGroup != null) {
					mS1 = mGroup.Name;
					mS2 = mGroup.Remark;
				}

				TextView mText1 = (TextView)aView.findViewById(R.id.text1);
				TextView mText2 = (TextView)aView.findViewById(R.id.text2);
				View mImg = aView.findViewById(R.id.image1);

				mText1.setMaxLines(2);
				mText1.setEllipsize(TextUtils.TruncateAt.MIDDLE);

				mText2.setMaxLines(2);
				mText2.setEllipsize(TextUtils.TruncateAt.MIDDLE);

				mText1.setText(mS1);
				mText2.setText(mS2);
				mImg.setVisibility(View.VISIBLE);

				return true;
			}
		});

		FCtlListView = (PullToRefreshListView) aInflater.inflate(R.layout.one_fragment_onlyone_pulltorefresh_listview,
				aContainer, false);
		FCtlListView.setAdapter(FCtlListAdapter);

		FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				backgroundRefreshGroup();
			}
		});

		FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition,
					long aId) {
				// 下拉刷新的头部视图占一个位置，不计入数据项
				TResPath mPath = FCtlListAdapter.getItemResPath(aPosition - 1);
				// With the header at position 0, the first group row arrives as position 1 and
				// maps to adapter index 0.
				ctrl_displayProductList(mPath);
			}
		});

		// Created anew for each view; on completion it stops the pull indicator, stores the
		// visitor, sets the flag, then redraws.
		FBackgroundRefresh = new TBackgroundRefresh(getActivity()) {
			@Override
			protected void onRefreshListComplete(IResVisitor aVisitor,
					Object aTag) {
				FCtlListView.onRefreshComplete();

				ctrl_setDataVisitor(aVisitor);
				ui_updateAll();
			}
		};

		return FCtlListView;
	}

    @Override
	public void onResume() {
		super.onResume();

		// Redraw first so a recreated view gets the stored visitor; the load runs only when no
		// result is held yet.
		ui_updateAll();

		if (FDataOkFlag == false) {
			backgroundRefreshGroup();
		}
	}

    @Override
    public void onDetach() {
    	FActivity = null;

    	super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
    	super.onSaveInstanceState(aOutState);

    	saveModelState(aOutState);
    }

	/** 刷新分组列表 */
	private void backgroundRefreshGroup() {
		TProductGroupListFragment mFragment = this;
		// The refresher and list view are built in onCreateView, so without a view no refresh is
		// started.
		View mFragmentContextView = mFragment.getView();

		if (mFragmentContextView == null) {
			return;
		}

		FBackgroundRefresh.refreshList(FProductFolderPath, TResType.ProductGroup, null, null);
	}

	private void restoreModelState(Bundle aSavedState) {
		// Goes through ctrl_setProductFolderPath so a restored fragment clears its flag and
		// reloads on the next resume.
		TResPath mPath = TResPath.decodeFromString(aSavedState.getString(K_ProductFolderPath));
		ctrl_setProductFolderPath(mPath);
	}

	private void saveModelState(Bundle aOutState) {
		aOutState.putString(K_ProductFolderPath, TResPath.encodeToString(FProductFolderPath));
	}

	private void ui_updateAll() {

		View mFragmentContextView = getView();

		if (mFragmentContextView == null) {
			return;
		}

		// The title is fixed here, unlike the product list, which uses the group's name.
		String mTitle = "产品分组";
		FActivity.setActivityTitle(mTitle);

		// The adapter is new after each onCreateView, so the visitor is set on every update, not
		// only after a load.
		FCtlListAdapter.setVisitor(FGroupVisitor);
		FCtlListAdapter.notifyDataSetChanged();
	}

	private void ctrl_setProductFolderPath(TResPath aPath) {
		FDataOkFlag = false;
		FProductFolderPath = aPath;
        FGroupVisitor = null;
	}

	private void ctrl_setDataVisitor(IResVisitor aVisitor) {
		FGroupVisitor = aVisitor;
		FDataOkFlag = true;
	}

	private void ctrl_displayProductList(TResPath aPath) {
		FActivity.displayProductList(aPath);
	}

	public static TProductGroupListFragment newInstance(TResPath aPath) {
		// 由账户路径取得产品根目录路径
		TResPath mPath = TBusiness.productManager().getRootFolderPathByAccountPath(aPath);

		TProductGroupListFragment mFragment = new TProductGroupListFragment();

		Bundle mArgs = new Bundle();
		mArgs.putString(K_ProductFolderPath, TResPath.encodeToString(mPath));

		mFragment.setArguments(mArgs);

		return mFragment;
	}
}
