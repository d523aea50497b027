/*
 * Builds the add and modify screen for one contact. onCreateView wires the text fields, a language
 * chooser button and an image picker. When the resource path is a contact path, it also switches
 * the title to modify and fills the fields from the TContact passed in the arguments under
 * "Contact". The chosen language id travels as an Integer tag on the language button, and a picked
 * photo is shrunk in onActivityResult, which also sets hasChangedImage. The Save button runs
 * saveContact: it validates with ctrl_checkInput, copies the fields into mContact and hands it to
 * TContactManager.addContact behind a progress display, closing the activity on success.
 */
package com.dorraria.itlp.cycii.ui.two.contact.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.config.TLang;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.one.contact.controls.ImageHelper;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.FileNotFoundException;
import java.util.List;

public class TContactEditFragment extends TFragmentBase {

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		View view = aInflater.inflate(
				R.layout.two_control_contact_contact_edit, aContainer, false);

		// The title starts with the add wording and is replaced further down only when the
		// resource path is a contact path.
		this.getAttachActivity().setActivityTitle(
				getString(R.string.two_add_contact));
		this.getAttachActivity().setActivityRightButton(
				new TIosButton(getString(R.string.two_save), false,
						new TIosButton.IOnClickListener() {
							@Override
							public void onClick(TIosButton aSender) {
								saveContact();
							}
						}));
		nameEditText = (EditText) view
				.findViewById(R.id.two_control_contact_contact_edit_etName);
		phoneEditText = (EditText) view
				.findViewById(R.id.two_control_contact_contact_edit_etPhone);
		emailEditText = (EditText) view
				.findViewById(R.id.two_control_contact_contact_edit_etEmail);
		companyEditText = (EditText) view
				.findViewById(R.id.two_control_contact_contact_edit_etCompany);
		spLanauge = (Button) view
				.findViewById(R.id.two_control_contact_contact_edit_spLanauge);
		ivImage = (ImageView) view
				.findViewById(R.id.two_control_contact_contact_edit_ivImage);
		langs = TUiUtils.supportLanguages(this.getActivity());

		final int langSize = langs.size();
		// langNames is parallel to langs with the same indices, so an index chosen in the dialog
		// maps straight back into langs.
		final String[] langNames = new String[langSize];

		for (int mI = 0; mI < langSize; ++mI) {
			langNames[mI] = langs.get(mI).getName();
		}

		// With no languages the button gets no text, tag or listener, so its tag stays null;
		// saveContact checks for that null before reading it.
		if (langSize > 0) {
			// Defaults to the last language in the list; with three languages, index 2 is shown
			// and its id stored as the tag.
			spLanauge.setText(langs.get(langSize - 1).getName());
			spLanauge.setTag(Integer.valueOf(langs.get(langSize - 1).getId()));

			spLanauge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View aV) {

					// The current tag is mapped back to a list index so the dialog opens with it
					// checked; an id not in langs gives -1, which leaves no item checked.
					AlertDialog ad = new AlertDialog.Builder(
							TContactEditFragment.this.getActivity())
							.setTitle(R.string.two_choice_language)
							.setSingleChoiceItems(langNames,
									getIndexByLangId(((Integer) spLanauge
											.getTag()).intValue()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface aDialog,
												int aWhich) {
											// aWhich indexes langNames and therefore langs, so
											// text and tag are updated together from the same
											// entry.
											spLanauge.setText(langs.get(aWhich)
													.getName());
											spLanauge.setTag(Integer
													.valueOf(langs.get(aWhich)
															.getId()));
											aDialog.dismiss();
										}
									}).create();
					ad.show();
				}
			});
		}
		ivImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked image comes back through onActivityResult.
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, 1);
			}
		});
		// Outside a contact path the form stays in add mode, editing the blank mContact created at
		// field initialisation.
		if (TResPathUtils.isContactPath(getResPath()) == false) {
			return view;
		}

		this.getAttachActivity().setActivityTitle(
				getString(R.string.two_modify_contact));

		Bundle bundle = getArguments();

		// Without a "Contact" argument, mContact stays the blank instance and the fields below are
		// filled from it.
		if (bundle != null && bundle.containsKey("Contact")) {
			mContact = (TContact) bundle.getSerializable("Contact");
		}

		nameEditText.setText(mContact.getName());
		phoneEditText.setText(mContact.getMobile());
		emailEditText.setText(mContact.getEmail());
		companyEditText.setText(mContact.getCompany());
		// A null or empty image string leaves the layout's default image in place.
		if (mContact.getImage() != null && !mContact.getImage().isEmpty()) {
			ivImage.setImageBitmap(ImageHelper.base64ToBitmap(mContact.getImage()));
		}

		// Only a language id found in langs replaces the default; otherwise the last language
		// stays selected.
		for (int i = 0; i < langs.size(); ++i) {
			if (mContact.getTargetLangId() == langs.get(i).getId()) {
				spLanauge.setTag(Integer.valueOf(mContact.getTargetLangId()));
				spLanauge.setText(langs.get(i).getName());
				break;
			}
		}

		return view;
	}

	/**
	 * Linear search returning the first index whose language id matches, or -1 when none does.
	 */
	private int getIndexByLangId(int id) {
		for (int mI = 0; mI < langs.size(); ++mI) {
			if (id == langs.get(mI).getId()) {
				return mI;
			}
		}

		return -1;
	}

	/**
	 * There is no branch on add versus modify; both go through addContact with the current
	 * resource path.
	 */
	private void saveContact() {
		if (ctrl_checkInput()) {
			mContact.setName(nameEditText.getText().toString().trim());
			mContact.setCompany(companyEditText.getText().toString().trim());
			mContact.setEmail(emailEditText.getText().toString().trim());
			mContact.setMobile(phoneEditText.getText().toString().trim());
			// The tag is null only when langs was empty, and then the contact keeps its existing
			// language id.
			if (spLanauge.getTag() != null)
				mContact.setTargetLangId((Integer) spLanauge.getTag());
			
			// The photo is encoded only after the user picked a new one, so an untouched image on
			// an existing contact is not re-encoded from the displayed bitmap.
			if(hasChangedImage)
			{
				BitmapDrawable bd = (BitmapDrawable) ivImage.getDrawable();
				if (bd != null) {
					String bitmapStr = ImageHelper.bitmapToBase64(bd.getBitmap());
					// A null or empty encoding leaves the contact's previous image unchanged.
					if (bitmapStr != null && !bitmapStr.isEmpty()) {
						mContact.setImage(bitmapStr);
					}
				}
			}
			

			TUiUtilsEx.progressHudInBackground(this.getActivity(),
					getString(R.string.two_saveing_contact_info),
					new TUiUtilsEx.IProgressEx<Boolean>() {
						@Override
						public Boolean executing(TError FError) {
							return TContactManager.instance().addContact(
									getResPath(), mContact, FError);
						}

						@Override
						public void completion(final Boolean aResult,
								final TError aError) {
							// A failed save with no error set shows nothing and leaves the form
							// open.
							if (aResult != null && aResult == true) {
								getAttachActivity().saveAndClose();
							} else if (TError.hasError(aError)) {
								TUiUtilsEx.toastMessage(getActivity(),
										getString(R.string.two_save_fail),
										aError);
							}
						}
					});
		}
	}

	/**
	 * Name and email are required, and the email must parse as one address; phone and company are
	 * not checked. The first rule that fails shows its toast and stops the check.
	 */
	private boolean ctrl_checkInput() {
		if (TBizUtils.isEmptyString(nameEditText.getText().toString()) == true) {
			TUiUtilsEx.toastMessage(this.getActivity(),
					getString(R.string.two_contact_name_no_empty));
			return false;
		} else if (TBizUtils.isEmptyString(emailEditText.getText().toString()) == true) {
			TUiUtilsEx.toastMessage(this.getActivity(),
					getString(R.string.two_mail_address_no_empty));
			return false;
		} else if (TMailAddress.parseOneSimpleEmailString(emailEditText
				.getText().toString()) == null) {
			TUiUtilsEx.toastMessage(this.getActivity(),
					getString(R.string.two_mail_address_format_error));
			return false;
		}

		return true;
	}

	private TContact mContact = new TContact();
	EditText nameEditText;
	EditText phoneEditText;
	EditText emailEditText;
	EditText companyEditText;
	Button spLanauge;
	ImageView ivImage;
	List<TLang> langs;
	TIosButton.IOnClickListener saveClickListener;
	/**
	 * Set only by a successful image pick and not reset anywhere in this class.
	 */
	private boolean hasChangedImage;

    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves both the image and hasChangedImage untouched.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver cr = getActivity().getContentResolver();
			try {
				// The picked stream goes through FixToSmallBitmap before display, so the bitmap
				// that saveContact later encodes is this reduced one.
				Bitmap bitmap = ImageHelper.FixToSmallBitmap(cr.openInputStream(uri), 70, 70);
				// 将Bitmap设定到imageview
				ivImage.setImageBitmap(bitmap);
								
				hasChangedImage = true;
	
			} catch (FileNotFoundException e) {
				// If the stream cannot be opened the error is only logged, and both the old image
				// and the flag stay as they were.
				Log.e("Exception", e.getMessage(), e);
			}
		}
	}


}
