/*
 * Base for editable contact lists: a vertical layout holding a weighted list and a fixed 44dp
 * bottom button, with the data, clicks, deletion, adapter and icons left to subclasses.
 * getContactItem must run first in onCreateView because the adapter and the icons both come from
 * it. The bottom button adds in normal mode and deletes the checked rows in check mode. The host
 * activity, which must implement IEditListViewContainer, switches edit mode through the registered
 * listener, which flips the adapter's check mode and the button icon. Delete results come back
 * through IDeleteCompltedDelegate, which leaves edit mode and then removes rows or reloads.
 */
package com.dorraria.itlp.cycii.ui.two.contact.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckListAdapter;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TCheckSwipeListView;
import com.dorraria.itlp.cycii.ui.two.contact.view.IEditListViewContainer;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.util.ArrayList;
import java.util.List;

public abstract class TContactListBaseFragment<T> extends TFragmentBase {

	protected TCheckSwipeListView<T> mCheckSwipeListView;
	protected TCheckListAdapter<T> mContactListAdapter;
	/**
	 * Assigned in onCreateView; onActivityResult reads its request codes, so it relies on the view
	 * having been created.
	 */
	private TContactItem mContactItem;
	private ImageButton btnBottom;
	protected IEditListViewContainer parentActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Context mContext = getActivity();

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		
		mContactItem = getContactItem();
		btnBottom = new ImageButton(mContext);
		btnBottom
				.setBackgroundResource(R.drawable.two_activity_of_ios_style_control_bottom_button_bk_selector);
		btnBottom.setImageResource(mContactItem.AddImageResId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				TUiUtils.dpToPx(getActivity(), 44));
		btnBottom.setLayoutParams(lp);

		// The host activity is cast to IEditListViewContainer and kept, so the fragment only works
		// inside an activity implementing it.
		parentActivity = (IEditListViewContainer) getActivity();
		mContactListAdapter = mContactItem.CheckListAdapter;
		mCheckSwipeListView = new TCheckSwipeListView<T>(getActivity(),
				mContactListAdapter, (IEditListViewContainer) getActivity());
		mContactListAdapter
				.setOnCheckPositionsChangedListener(new TCheckListAdapter.ICheckPositionsChangedListener() {
					@Override
					public void onCheckChanged(
							List<Integer> aCheckedPositions, int aPosition,
							Boolean aIschecked) {
						// The bottom button is enabled only while at least one row is checked,
						// which matters in edit mode, when it acts as delete.
						if (aCheckedPositions.size() > 0) {
							btnBottom.setEnabled(true);
						} else {
							btnBottom.setEnabled(false);
						}
					}
				});

		mContactListAdapter
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						itemClick(mContactListAdapter.getItemT(position));
					}
				});

		mContactListAdapter
				.setOnDeleteClickListener(new TCheckListAdapter.IDeleteClickListener<T>() {

					@Override
					public void onOnDeleteClick(T aObj) {
						// The swiped row is closed before deletion starts, since the subclass may
						// show a confirmation dialog first.
						mCheckSwipeListView.getSwipeListViewProxy()
								.closeSwipe();
						List<T> cList = new ArrayList<T>();
						cList.add(aObj);
						deleteList(cList, deleteCompleted(cList));
					}
				});

		// The subclass decides which view goes into the layout; it gets the weighted params so the
		// button keeps its fixed height below.
		View contractListView = getContentView(mCheckSwipeListView);
		contractListView.setLayoutParams(params);

		layout.addView(contractListView);
		layout.addView(btnBottom);

		btnBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter's check mode, not a separate flag, decides whether the button
				// deletes the checked rows or starts an add.
				if (mContactListAdapter.isCheckMode()) {
					List<T> cList = mContactListAdapter.getCheckedList();
					deleteList(cList, deleteCompleted(cList));
				} else {
					addClick();
				}
			}

		});

		// The first load runs only after the adapter's listeners are set, so the loaded rows
		// respond to clicks and checks.
		initContactData();

		final TIosButton cancelButton = new TIosButton(
				R.drawable.two_control_top_button_cancel,
				new TIosButton.IOnClickListener() {

					@Override
					public void onClick(TIosButton aSender) {
						// cancel
						parentActivity.setEditMode(false);
					}
				});
		parentActivity
				.setEditModeListener(new IEditListViewContainer.IEditModeListener() {

					@Override
					public TIosButton getCancelButton() {
						return cancelButton;
					}

					@Override
					public void onEditModeChanged(boolean isEditMode) {
						// Entering edit mode shows the delete icon and disables the button until
						// something is checked; leaving restores the add icon and re-enables it.
						if (isEditMode) {
							mContactListAdapter.setCheckMode(true);
							btnBottom.setEnabled(false);
							btnBottom
									.setImageResource(mContactItem.DeleteImageResId);
						} else {
							mContactListAdapter.setCheckMode(false);
							btnBottom.setEnabled(true);
							btnBottom
									.setImageResource(mContactItem.AddImageResId);
						}
					}

					@Override
					public boolean isEditMode() {
						// Edit mode is read back from the adapter's check mode, so the host and
						// the list cannot disagree.
						return mContactListAdapter.isCheckMode();
					}
				});

		return layout;
	}

	/**
	 * Returns a callback bound to the rows being deleted. It always leaves edit mode first, then
	 * removes exactly those rows on success, or shows the error and reloads everything on failure.
	 */
	private IDeleteCompltedDelegate deleteCompleted(final List<T> cList)
	{
		IDeleteCompltedDelegate deleteDelegate = new IDeleteCompltedDelegate()
		{
			@Override
			public void refresh(TError error) {
				parentActivity.setEditMode(false);
				if (!TError.hasError(error)) {
					for (T mTContact : cList) {
						mContactListAdapter.removeT(mTContact);
					}
					mContactListAdapter.notifyDataSetChanged();
				} else {
					TUiUtilsEx.toastMessage(
							getActivity(),
							getString(R.string.two_deleting_fail),
							error);
					initContactData();
				}
			}
		};
		return deleteDelegate;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the result is RESULT_OK and the code matches one of the two codes from
		// getContactItem.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == mContactItem.AddRequestCode
					|| requestCode == mContactItem.EditRequestCode) {
				initContactData();
			}
		}
	}

	protected abstract void initContactData();

	protected abstract void addClick();

	protected abstract void itemClick(T item);

	protected abstract void deleteList(List<T> cList, IDeleteCompltedDelegate aMDeleteCompltedDelegate);

	protected abstract TContactItem getContactItem();

	protected abstract View getContentView(TCheckSwipeListView<T> aListView);

	/**
	 * Bundles what a subclass must supply: the adapter, the add and delete icons for the bottom
	 * button, and the two request codes that trigger a reload.
	 */
	public class TContactItem {
		public TCheckListAdapter<T> CheckListAdapter;
		public int AddImageResId;
		public int DeleteImageResId;
		public int AddRequestCode;
		public int EditRequestCode;

		public TContactItem(TCheckListAdapter<T> c, int addImageResId,
				int deleteImageResId, int addRequestCode, int editRequestCode) {
			CheckListAdapter = c;
			AddImageResId = addImageResId;
			DeleteImageResId = deleteImageResId;
			AddRequestCode = addRequestCode;
			EditRequestCode = editRequestCode;
		}
	}
	
	/**
	 * Called by the subclass's deleteList when the delete finishes, with the error if any; a null
	 * delegate is skipped there.
	 */
	public interface IDeleteCompltedDelegate
	{
		public void refresh(TError error);
	}
}
