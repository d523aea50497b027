/*
 * Lists the products of one product group in a pull-to-refresh list and asks the host activity to
 * open a tapped product. It follows the same load cycle as the group list, with FDataOkFlag gating
 * the load in onResume. Each row is filled in a second step: binding a row asks TBackgroundRefresh
 * to refresh that item, and its onUpdateItemView callback draws the row as empty, loading or
 * complete. The title comes from the group's name when the group can be found.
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
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;

public final class TProductListFragment extends Fragment {
	private static final String K_ProductGroupPath = "ProductGroupPath";

	private IProductListActivity FActivity;
	private TBackgroundRefresh FBackgroundRefresh;

	private TResVisitorAdapter FCtlListAdapter;
	private PullToRefreshListView FCtlListView;

	/**
	 * Group whose Product children are listed, taken from the arguments or saved state under
	 * K_ProductGroupPath.
	 */
	private TResPath FProductGroupPath;

    /**
     * Last loaded list result; survives view recreation so ui_updateAll can attach it to the new
     * adapter.
     */
    private IResVisitor FListVisitor;
    /**
     * Becomes true only in ctrl_setDataVisitor and false whenever the group path is set, so a
     * restored fragment reloads on resume.
     */
    private boolean FDataOkFlag;

	@Override
    public void onAttach(Activity aActivity) {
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

		// Saved state takes priority; with neither saved state nor arguments the fragment cannot
		// know its group and throws.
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
				// Binding draws no text directly; the row view goes to the refresher, which
				// reports the row's state back through onUpdateItemView.
				TResPath mPath = (TResPath)aObject;

				backgroundRefreshListProductItem(mPath, aView);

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
				backgroundRefreshProduct();
			}
		});

		FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition,
					long aId) {
				// 下拉刷新的头部视图占一个位置，不计入数据项
				TResPath mPath = FCtlListAdapter.getItemResPath(aPosition - 1);
				// As in the group list, the header shifts rows by one, so list position 1 is
				// adapter index 0.
				ctrl_displayProduct(mPath);
			}
		});

		// Handles both the whole-list result and per-row updates; the row callback receives the
		// view that updateItemView handed over.
		FBackgroundRefresh = new TBackgroundRefresh(getActivity()) {
			@Override
			protected void onRefreshListComplete(IResVisitor aVisitor,
					Object aData) {
				FCtlListView.onRefreshComplete();

				ctrl_setDataVisitor(aVisitor);
				ui_updateAll();
			}

			@Override
			protected void onUpdateItemView(TResPath aPath, View aItemView,
					TBackgroundRefresh.TUpdateItemMode aMode) {
				ui_updateListProductItem(aPath, aItemView, aMode);
			}

		};

		return FCtlListView;
	}

    @Override
	public void onResume() {
		super.onResume();

		// Redraw before the optional load so the new adapter shows any result already held.
		ui_updateAll();

		if (FDataOkFlag == false) {
			backgroundRefreshProduct();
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

	/** 刷新产品列表 */
	private void backgroundRefreshProduct() {
		TProductListFragment mFragment = this;
		// The refresher is created in onCreateView, so a refresh is only requested once the view
		// exists.
		View mFragmentContextView = mFragment.getView();

		if (mFragmentContextView == null) {
			return;
		}

		FBackgroundRefresh.refreshList(FProductGroupPath, TResType.Product, null, null);
	}

	private void backgroundRefreshListProductItem(TResPath aPath, View aView) {
		FBackgroundRefresh.refreshItem(aPath, aView);
	}

	private void restoreModelState(Bundle aSavedState) {
		TResPath mPath = TResPath.decodeFromString(aSavedState.getString(K_ProductGroupPath));
		ctrl_setProductFolderPath(mPath);
	}

	private void saveModelState(Bundle aOutState) {
		aOutState.putString(K_ProductGroupPath, TResPath.encodeToString(FProductGroupPath));
	}

	private void ui_updateAll() {
		View mFragmentContextView = getView();

		if (mFragmentContextView == null) {
			return;
		}

		// Fallback title, used when the group path no longer resolves to a group.
		String mTitle = "产品分组";

		TProductGroup mGroup = TBusiness.productManager().getProductGroup(FProductGroupPath);

		if (mGroup != null) {
			mTitle = mGroup.Name;
		}

		FActivity.setActivityTitle(mTitle);

		FCtlListAdapter.setVisitor(FListVisitor);
		FCtlListAdapter.notifyDataSetChanged();
	}

	/**
	 * Empty clears both lines, and Loading shows a placeholder on the first line. Complate reads
	 * the product from the local store and shows its name and remark, or a not-found message when
	 * it is absent. Any other mode throws.
	 */
	private void ui_updateListProductItem(TResPath aPath, View aView, TBackgroundRefresh.TUpdateItemMode aMode) {
		TextView mText1 = (TextView)aView.findViewById(R.id.text1);
		TextView mText2 = (TextView)aView.findViewById(R.id.text2);
		switch (aMode) {
		case Empty:
			mText1.setText(null);
			mText2.setText(null);
			break;
		case Loading:
			mText1.setText("加载中 ...");
			mText2.setText(null);
			break;
		case Complate: {

			mText1.setMaxLines(2);
			mText1.setEllipsize(TextUtils.TruncateAt.MIDDLE);

			mText2.setMaxLines(2);
			mText2.setEllipsize(TextUtils.TruncateAt.MIDDLE);

			TProduct mProduct = TBusiness.productManager().getLocalProduct(aPath);

			if (mProduct == null) {
				mText1.setText("<产品不存在，或已删除>");
				mText2.setText(null);
				// The return leaves the switch just as break would, since nothing follows it.
				return;
			}

			mText1.setText(mProduct.Name);
			mText2.setText(mProduct.Remark);

			break; }
		default:
			throw new RuntimeException();
		}
	}

	/**
	 * Despite the name, this sets the group path; it also drops the old result and clears the
	 * flag.
	 */
	private void ctrl_setProductFolderPath(TResPath aPath) {
		FDataOkFlag = false;
		FProductGroupPath = aPath;
        FListVisitor = null;
	}

	private void ctrl_setDataVisitor(IResVisitor aVisitor) {
		FListVisitor = aVisitor;
		FDataOkFlag = true;
	}

	private void ctrl_displayProduct(TResPath aPath) {
		FActivity.displayViewProduct(aPath);
	}

	/**
	 * Unlike the group list, the path is stored as given, with no conversion.
	 */
	public static TProductListFragment newInstance(TResPath aPath) {
		TProductListFragment mFragment = new TProductListFragment();

		Bundle mArgs = new Bundle();
		mArgs.putString(K_ProductGroupPath, TResPath.encodeToString(aPath));

		mFragment.setArguments(mArgs);

		return mFragment;
	}
}
