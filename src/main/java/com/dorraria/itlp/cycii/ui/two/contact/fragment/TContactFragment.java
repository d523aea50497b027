/*
 * Shows a read-only view of one contact. onCreateView binds the text views and an Edit button,
 * then initData loads the contact by resource path through TContactManager behind a progress
 * display and passes it to setContact. setContact stores the contact in FContact and fills the
 * views. The Edit button asks the hosting IContactActivity to show the edit screen for that stored
 * contact. When a started activity returns OK, the fragment passes OK on to its own activity and
 * reloads.
 */
package com.dorraria.itlp.cycii.ui.two.contact.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.one.contact.controls.ImageHelper;
import com.dorraria.itlp.cycii.ui.two.contact.view.IContactActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

public class TContactFragment extends TFragmentBase {

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		View view = aInflater.inflate(R.layout.two_control_contact_contact,
				aContainer, false);

		this.getAttachActivity().setActivityTitle(
				getString(R.string.two_contact_person));
		this.getAttachActivity().setActivityRightButton(
				new TIosButton(getString(R.string.two_edit), false,
						new TIosButton.IOnClickListener() {
							@Override
							public void onClick(TIosButton aSender) {
								// Until loading succeeds FContact is null, so a tap before then,
								// or after a failed load, does nothing.
								if (FContact != null) {
									((IContactActivity) getAttachActivity())
											.displayContactEdit(FContact);
								}
							}
						}));

		nameTextView = (TextView) view
				.findViewById(R.id.two_control_contact_contact_tvName);
		phoneTextView = (TextView) view
				.findViewById(R.id.two_control_contact_contact_tvPhone);
		emailTextView = (TextView) view
				.findViewById(R.id.two_control_contact_contact_tvEmail);
		companyTextView = (TextView) view
				.findViewById(R.id.two_control_contact_contact_tvCompany);
		languageTextView = (TextView) view
				.findViewById(R.id.two_control_contact_contact_tvLanguage);
		ivImage = (ImageView) view
				.findViewById(R.id.two_control_contact_contact_ivImage);
		initData();
		return view;
	}

	private void initData() {
		// For a non-contact path nothing is loaded and the views keep their layout values.
		if (TResPathUtils.isContactPath(getResPath()) == false) {
			return;
		}

		TUiUtilsEx.progressHudInBackground(this.getActivity(),
				getString(R.string.two_loading_contact_info),
				new TUiUtilsEx.IProgressEx<TContact>() {
					@Override
					public TContact executing(TError FError) {
						return TContactManager.instance().getContactById(
								getResPath(), FError);
					}

					@Override
					public void completion(final TContact mContact,
							final TError aError) {
						// A null contact with no error set leaves the screen unchanged and shows
						// no message.
						if (mContact != null) {
							setContact(mContact);
						} else if (TError.hasError(aError)) {
							TUiUtilsEx.toastMessage(getActivity(),
									getString(R.string.two_loading_fail),
									aError);
						}
					}
				});
	}

	/**
	 * Being public, this can also be called from outside; aContact is dereferenced without a null
	 * check, so it must not be null.
	 */
	public void setContact(TContact aContact) {
		FContact = aContact;

		nameTextView.setText(aContact.getName());
		phoneTextView.setText(aContact.getMobile());
		emailTextView.setText(aContact.getEmail());
		companyTextView.setText(aContact.getCompany());
		// The language is shown by name, looked up from the stored id through
		// TUiUtils.lanuageName.
		languageTextView.setText(TUiUtils.lanuageName(this.getActivity(),
				aContact.getTargetLangId()));
		// An empty image keeps whatever bitmap the view already shows; it is not cleared.
		if (TBizUtils.isEmptyString(aContact.getImage()) == false) {
			ivImage.setImageBitmap(ImageHelper.base64ToBitmap(aContact.getImage()));
		}
	}

	private TContact FContact;
	TextView nameTextView;
	TextView phoneTextView;
	TextView emailTextView;
	TextView companyTextView;
	TextView languageTextView;
	ImageView ivImage;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The empty result intent passes RESULT_OK on to whatever started this activity, and the
		// contact is then fetched again so the display matches what is stored.
		if (resultCode == getActivity().RESULT_OK) {
			Intent intent = new Intent();
			getActivity().setResult(getActivity().RESULT_OK, intent);
			initData();
		}
	}
}
