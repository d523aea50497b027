/*
 * Builds a fixed six-row list, the account heading and then the five folders, all for the account
 * path passed in the "AccountPath" argument. One shared TMailListDrawerItemProxy renders every row
 * into the recycled views. Clicks and toolbar buttons reach the host through FActivity, which is
 * set in onAttach and cleared in onDetach, so these callbacks expect the fragment to be attached.
 * onResume sets the host's buttons, title and toolbar again each time the page comes back to the
 * front.
 */
package com.dorraria.itlp.cycii.ui.two.mail.list.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.three.mail.controls.element.TMailListDrawerItemProxy;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

/**
 * First page of the mail screen: the account, then its folders (InBox, Inquiry, Draft, OutBox,
 * ThrashBag). A folder opens its mail list; the toolbar receives mail or writes one.
 */
public final class TBoxListFragment extends Fragment {

	private IMailListActivity FActivity;

	private TResPath FAccountPath;

	private TMultipleObjectAdapter FAdapter;

	@Override
	public void onAttach(Activity aActivity) {
		// Fails when the fragment is attached, not at the first callback, if the host lacks the
		// interface.
		if (!(aActivity instanceof IMailListActivity)) {
			throw new IllegalStateException(getClass().getSimpleName() + " must implement IMailListActivity.");
		}
		FActivity = (IMailListActivity) aActivity;
		super.onAttach(aActivity);
	}

	@Override
	public void onDetach() {
		// Drops the host reference; a callback arriving after this point would throw a
		// NullPointerException.
		FActivity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		// Decoded here, so it is read again each time the view is rebuilt, for example on return
		// from the back stack.
		FAccountPath = TResPath.decodeFromString(getArguments().getString("AccountPath"));
		// One proxy serves all rows: updateItemView first points it at the row's view and then
		// sets the item, and that order is needed.
		final TMailListDrawerItemProxy mProxy = new TMailListDrawerItemProxy(getActivity());
		FAdapter = new TMultipleObjectAdapter(getActivity(), R.layout.three_control_mail_drawer_list_item);
		FAdapter.setItemViewDelegate(new TObjectAdapter.TItemViewDelegateDefault() {
			@Override
			public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
				mProxy.setView(aView);
				mProxy.setDrawerItem((TMailListDrawerItemProxy.TDrawerItem) aObject);
				return true;
			}
		});
		// A null folder type builds the account's own heading row.
		FAdapter.addObject(new TMailListDrawerItemProxy.TDrawerItem(getActivity(), FAccountPath, null));
		for (TMailFolderType mType : new TMailFolderType[] {TMailFolderType.InBox, TMailFolderType.Inquiry,
				TMailFolderType.Draft, TMailFolderType.OutBox, TMailFolderType.ThrashBag}) {
			FAdapter.addObject(new TMailListDrawerItemProxy.TDrawerItem(getActivity(), FAccountPath, mType));
		}

		// Not attached here because the fragment manager adds the returned view to the container.
		ListView mList = (ListView) aInflater.inflate(R.layout.one_fragment_onlyone_listview, aContainer, false);
		mList.setAdapter(FAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				TMailListDrawerItemProxy.TDrawerItem mItem = (TMailListDrawerItemProxy.TDrawerItem) FAdapter.getItemObject(aPosition);
				// The account's own row is only a heading.
				if (mItem.CanClick) {
					FActivity.displayMailList(mItem.Path);
				}
			}
		});
		return mList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Buttons are reset before the title and toolbar, so nothing set by the page shown before
		// this one stays behind.
		FActivity.setActivityButtonsDefault();
		FActivity.setActivityTitle(getString(R.string.three_mail_folder));
		FActivity.setActivityNormalToolbar(new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				FActivity.receiveMail(FAccountPath);
			}
		}, new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				// Action 0 is the same one the mail list's write button uses.
				FActivity.displayEditMail(FAccountPath, 0);
			}
		});
	}

	public static TBoxListFragment newInstance(TResPath aAccountPath) {
		TBoxListFragment mFragment = new TBoxListFragment();
		Bundle mArgs = new Bundle();
		// Read back under the same key in onCreateView.
		mArgs.putString("AccountPath", TResPath.encodeToString(aAccountPath));
		mFragment.setArguments(mArgs);
		return mFragment;
	}
}
