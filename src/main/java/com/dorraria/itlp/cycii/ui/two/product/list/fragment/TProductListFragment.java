/*
 * Lists the products of one product group. newInstance stores the group path, encoded, in the
 * arguments. restoreModelState decodes it and pairs it with TResType.Product. Each UI update
 * titles the screen with the group's name. In edit state it offers the delete-product button;
 * otherwise it offers both the edit-group and add-product buttons. Tapping a product opens its
 * view screen. Deleting, by selection or by swipe, calls deleteProduct behind a progress HUD, then
 * leaves edit state and refreshes on success, or shows an alert on failure.
 */
package com.dorraria.itlp.cycii.ui.two.product.list.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TListOfResFragment2;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy2;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public final class TProductListFragment extends TListOfResFragment2<IProductListActivity, TContainerItemProxy2>
{
	//constants definition
	// bundle's key names
	private static final String BUNDLE_PRODUCT_GROUP_PATH = "ProductGroupPath";

	//fields definition
	private TIosButton.IOnClickListener FAddProductOnClickListener;
	private TIosButton.IOnClickListener FDeleteProductOnClickListener;
	/**
	 * This listener goes to setActivityEditButton from the base interface, not to one of the four
	 * product-list buttons.
	 */
	private TIosButton.IOnClickListener FEditGroupOnClickListener;

	//proper methods
	@Override
	protected void onInitField()
	{
		super.onInitField();

		// Sets the product row layout; unlike the group list, it passes true for the first two
		// options.
		setParams(R.layout.two_control_product_list_item, new TContainerItemProxy2(getActivity()), true, true, false, false);

		// All three listeners are created once and reused on every UI update.
		FAddProductOnClickListener = new TIosButton.IOnClickListener()
		{
			@Override
			public void onClick(TIosButton aSender)
			{
				ctrl_addProduct();
			}
		};

		FDeleteProductOnClickListener = new TIosButton.IOnClickListener()
		{
			@Override
			public void onClick(TIosButton aSender)
			{
				ctrl_deleteProduct();
			}
		};

		FEditGroupOnClickListener = new TIosButton.IOnClickListener()
		{
			@Override
			public void onClick(TIosButton aSender)
			{
				ctrl_editGroup();
			}
		};
	}

	@Override
	protected void onUpdateUi()
	{
		super.onUpdateUi();

		ui_updateAll();
	}

	@Override
	protected void onListItemClick(final TResPath aPath)
	{
		// A product tap opens the separate view activity, so this list stays on the fragment
		// stack.
		ctrl_displayViewProduct(aPath);
	}

	@Override
	protected void onItemSwipeDeleted(final TResPath aPath)
	{
		// A swipe deletes only the swiped product, with no selection check.
		ctrl_deleteProduct(aPath);
	}

	@Override
	protected void restoreModelState(final Bundle aSavedState)
  {
    // When the group key is present, the base restore is skipped; otherwise the base class
    // restores its own state.
    if (aSavedState.containsKey(BUNDLE_PRODUCT_GROUP_PATH))
    {
    	TResPath mPath = TResPath.decodeFromString(aSavedState.getString(BUNDLE_PRODUCT_GROUP_PATH));
    	ctrl_setProductGroupPath(mPath);
    }
    else
    {
    	super.restoreModelState(aSavedState);
    }
  }

	private void ui_updateAll()
	{
		String mTitle = null;

		// If no group is found for path(), mTitle stays null and null is passed on as the title.
		TProductGroup mGroup = TBusiness.productManager().getProductGroup(path());
		if (mGroup != null)
		{
			mTitle = mGroup.Name;
		}

		activity().setActivityTitle(mTitle);

		// Edit state shows only delete; otherwise two controls are set, the edit button and the
		// add-product button.
		if (editState())
		{
			activity().setActivityDeleteProductButton(FDeleteProductOnClickListener);
		}
		else
		{
			activity().setActivityEditButton(FEditGroupOnClickListener);
			activity().setActivityAddProductButton(FAddProductOnClickListener);
		}
	}

	private void ctrl_setProductGroupPath(final TResPath aPath)
	{
		// Pairs the group path with TResType.Product for the base list.
		setPathAndType(aPath, TResType.Product);
	}

	private void ctrl_displayViewProduct(final TResPath aPath)
	{
		activity().displayViewProduct(aPath);
	}

	private void ctrl_editGroup()
	{
		// Here path() is the group itself, so the edit screen opens on this group; the group list
		// passes the parent folder instead.
		activity().displayEditGroup(path());
	}

	private void ctrl_addProduct()
	{
		// The group path is passed so the new product is created inside this group.
		activity().displayEditProduct(path());
	}

	private void ctrl_deleteProduct()
	{
		final TResPath[] mSelectPaths = itemSelect();
		// A null or empty selection shows a toast and returns before any background work.
		if (mSelectPaths == null || mSelectPaths.length == 0)
		{
			toastMessage("\u8bf7\u9009\u62e9\u4ea7\u54c1");
			return;
		}

		TUiUtils.progressHudInBackground(getActivity(), null, "\u8bf7\u7a0d\u540e", false, null, new IProgress()
		{
			private boolean FRet;
			private TError FError = new TError();

			@Override
			public void executing(Handler aUiHandler)
			{
				// All selected products are deleted in one call; FError is filled for the alert if
				// the call returns false.
				FRet = TBusiness.productManager().deleteProduct(mSelectPaths, FError);
			}

			@Override
			public void completion()
			{
				if (!FRet)
				{
					alertFailMessage("\u5220\u9664\u5931\u8d25\uff01\uff08%s\uff09", TUiUtils.goodStringOfError(getActivity(), FError, 2));
				}
				else
				{
					// Edit state ends before the toast and refresh, so the reloaded list is back
					// in normal mode with the add and edit buttons.
					finishEditState();
					toastMessage("\u5220\u9664\u5b8c\u6210\uff01");
					backgroundRefresh(0);
				}
			}
		});
	}

	private void ctrl_deleteProduct(final TResPath aPath)
	{
		// The single swiped path is wrapped in an array because deleteProduct takes an array.
		final TResPath[] mPaths = new TResPath[] { aPath };

		TUiUtils.progressHudInBackground(getActivity(), null, "\u8bf7\u7a0d\u540e", false, null, new IProgress()
		{
			private TError FError = new TError();
			private boolean FRet;

			@Override
			public void executing(Handler aUiHandler)
			{
				FRet = TBusiness.productManager().deleteProduct(mPaths, FError);
			}

			@Override
			public void completion()
			{
				if (!FRet)
				{
					alertFailMessage("\u5220\u9664\u5931\u8d25\uff01\uff08%s\uff09", TUiUtils.goodStringOfError(getActivity(), FError, 2));
				}
				else
				{
					finishEditState();
					toastMessage("\u5220\u9664\u5b8c\u6210\uff01");
					backgroundRefresh(0);
				}
			}
		});
	}

	public static TProductListFragment newInstance(final TResPath aPath)
	{
		TProductListFragment mFragment = new TProductListFragment();
		Bundle mArgs = new Bundle();
		// The group path is stored as given; unlike the group list's newInstance, no lookup
		// happens here.
		mArgs.putString(BUNDLE_PRODUCT_GROUP_PATH, TResPath.encodeToString(aPath));
		mFragment.setArguments(mArgs);
		return (mFragment);
	}

}
