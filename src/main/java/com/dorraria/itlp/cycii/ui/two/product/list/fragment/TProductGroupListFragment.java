/*
 * Lists the product groups under an account's root product folder. newInstance turns the account
 * path into that folder's path and stores it encoded in the arguments. restoreModelState decodes
 * it from any bundle that holds the key and pairs it with TResType.ProductGroup. Each UI update
 * sets the title and offers either the add-group or the delete-group button, depending on edit
 * state. Tapping a group asks the activity to push that group's product list. Deleting, by
 * selection or by swipe, calls deleteProductGroups behind a progress HUD, then leaves edit state
 * and refreshes on success, or shows an alert on failure.
 */
package com.dorraria.itlp.cycii.ui.two.product.list.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TListOfResFragment2;
import com.dorraria.itlp.cycii.ui.two.common.list.TContainerItemProxy2;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public final class TProductGroupListFragment extends TListOfResFragment2<IProductListActivity, TContainerItemProxy2>
{
	//constants definition
	// bundle's key names
	private static final String BUNDLE_PRODUCT_FOLDER_PATH = "ProductFolderPath";

	//fields definition
	private TIosButton.IOnClickListener FAddGroupOnClickListener;
	private TIosButton.IOnClickListener FDeleteGroupOnClickListener;

	//proper methods
	@Override
	protected void onInitField()
	{
		super.onInitField();

		// Sets the group row layout and item proxy; this list passes false for all four options,
		// while the product list passes true for the first two.
		setParams(R.layout.two_control_product_group_list_item, new TContainerItemProxy2(getActivity()), false, false ,false ,false);

		// The listeners are built once here and handed to the activity again on every UI update.
		FAddGroupOnClickListener = new TIosButton.IOnClickListener()
		{
			@Override
			public void onClick(TIosButton aSender)
			{
				ctrl_addGroup();
			}
		};

		FDeleteGroupOnClickListener = new TIosButton.IOnClickListener()
		{
			@Override
			public void onClick(TIosButton aSender)
			{
				ctrl_deleteGroup();
			}
		};
	}

	@Override
	protected void onUpdateUi()
	{
		super.onUpdateUi();

		// Runs after the base update, so the title and bottom button are chosen again on each
		// call.
		ui_updateAll();
	}

	@Override
	protected void onListItemClick(final TResPath aPath)
	{
		// A tap on a group drills into that group's products rather than opening an editor.
		ctrl_displayProductList(aPath);
	}

	@Override
	protected void onItemSwipeDeleted(final TResPath aPath)
	{
		ctrl_deleteGroup(aPath);
	}

	@Override
	protected void restoreModelState(final Bundle aSavedState)
	{
		// The two branches exclude each other: when the key is present, the base restore is
		// skipped.
		if (aSavedState.containsKey(BUNDLE_PRODUCT_FOLDER_PATH))
		{
			TResPath mPath = TResPath.decodeFromString(aSavedState.getString(BUNDLE_PRODUCT_FOLDER_PATH));
			ctrl_setProductFolderPath(mPath);
		}
		else
		{
			super.restoreModelState(aSavedState);
		}
	}

	private void ui_updateAll()
	{
		activity().setActivityTitle("\u4ea7\u54c1\u7ec4");

		// Only one button is set at a time; the activity's setTopBottomDefault clears the listener
		// of any button not set again.
		if (editState())
		{
			activity().setActivityDeleteGroupButton(FDeleteGroupOnClickListener);
		}
		else
		{
			activity().setActivityAddGroupButton(FAddGroupOnClickListener);
		}
	}

	private void ctrl_setProductFolderPath(final TResPath aPath)
	{
		setPathAndType(aPath, TResType.ProductGroup);
	}

	private void ctrl_displayProductList(final TResPath aPath)
	{
		activity().displayProductList(aPath);
	}

	private void ctrl_addGroup()
	{
		// path() is the root folder set by ctrl_setProductFolderPath, so the edit screen receives
		// the folder the new group belongs to.
		activity().displayEditGroup(path());
	}

	private void ctrl_deleteGroup()
	{
		final TResPath[] mSelectPaths = itemSelect();
		// A null or empty selection ends here with a toast, and no background work starts.
		if (mSelectPaths == null || mSelectPaths.length == 0)
		{
			toastMessage("\u8bf7\u9009\u62e9\u4ea7\u54c1\u7ec4");
			return;
		}

		// The anonymous IProgress keeps the result and error in its own fields, so completion can
		// read what executing produced.
		TUiUtils.progressHudInBackground(getActivity(), null, "\u8bf7\u7a0d\u540e", false, null, new IProgress()
		{
			private boolean FRet;
			private TError FError = new TError();

			@Override
			public void executing(Handler aUiHandler)
			{
				// All selected groups go to one call; on failure FError carries the reason shown
				// in completion.
				FRet = TBusiness.productManager().deleteProductGroups(mSelectPaths, FError);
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
					// On success edit state ends before the refresh, so the reloaded list comes
					// back out of selection mode.
					finishEditState();
					toastMessage("\u5220\u9664\u5b8c\u6210\uff01");
					backgroundRefresh(0);
				}
			}
		});
	}

	private void ctrl_deleteGroup(final TResPath aPath)
	{
		// The swipe path follows the same flow as the selection delete, but with a one-element
		// array and no empty check.
		final TResPath[] mPaths = new TResPath[] { aPath };

		TUiUtils.progressHudInBackground(getActivity(), null, "\u8bf7\u7a0d\u540e", false, null, new IProgress()
		{
			private boolean FRet;
			private TError FError = new TError();

			@Override
			public void executing(Handler aUiHandler)
			{
				FRet = TBusiness.productManager().deleteProductGroups(mPaths, FError);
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

	public static TProductGroupListFragment newInstance(final TResPath aAccountPath)
	{
		// Only the resolved root folder path is stored; the account path itself is not kept in the
		// fragment.
		TResPath mPath = TBusiness.productManager().getRootFolderPathByAccountPath(aAccountPath);
		TProductGroupListFragment mFragment = new TProductGroupListFragment();
		Bundle mArgs = new Bundle();
		mArgs.putString(BUNDLE_PRODUCT_FOLDER_PATH, TResPath.encodeToString(mPath));
		mFragment.setArguments(mArgs);
		return (mFragment);
	}

}
