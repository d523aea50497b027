/*
 * Drives the mail compose screen. It builds To, Cc, Bcc, subject, translation-language and body
 * editors and fills them from uiData, then writes them back before saving, sending or saving
 * state. When uiData has no loaded snapshot, backgroundLoad builds a new, edited, reply or forward
 * draft in a progress task and then refreshes the editors. Each address editor's tag (1 to 3) is
 * also the request code for the contact picker, and the picker's result is merged into the
 * matching uiData address list. Save and send copy the editors into uiData, validate with
 * ctrl_checkInput, run the mail manager call behind a progress HUD, and close the activity when it
 * succeeds.
 */
package com.dorraria.itlp.cycii.ui.three.mail.edit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.three.common.activity.TModifyFragment;
import com.dorraria.itlp.cycii.ui.three.contact.view.TContactAddListActivity;
import com.dorraria.itlp.cycii.ui.three.mail.controls.scrollliner.TEditLanguageCoat;
import com.dorraria.itlp.cycii.ui.two.common.activity.IOnBackPressedListener;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TEditAddressCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TEditContentCoat;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TEditSubjectCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.List;
import java.util.Locale;

/**
 * Compose fragment on the modify-fragment base that also intercepts back presses so that an
 * unsaved draft prompts before the screen closes.
 */
public final class TEditMailFragment extends TModifyFragment<IEditMailActivity, IEditMailActivity.TUiData> 
implements IOnBackPressedListener{

	/**
	 * The address editors get tags 1, 2 and 3 in onCreateChildView; those same numbers are the
	 * picker request codes and the case labels in onActivityResult.
	 */
	private TEditAddressCoat FCtlTo;
	private TEditAddressCoat FCtlCc;
	private TEditAddressCoat FCtlBcc;
	private TEditSubjectCoat FCtlSubject;
	private TEditContentCoat FCtlBodyContent;
	private TEditLanguageCoat FCtlWantLanguage;
	/**
	 * Built in onInitField and handed to the activity's send button on every ui_updateAll.
	 */
	private TIosButton.IOnClickListener FSendOnClickListener;

	/**
	 * Becomes true after a successful save or send, or after the user picks "don't save"; from
	 * then on onBackPressed returns false and shows no prompt.
	 */
	private boolean FNoQueryAtQuit;
	/**
	 * Used to post the Cc/Bcc visibility check so it runs after the focus-change callback has
	 * returned.
	 */
	final Handler FHandler = new Handler();

	@Override
	protected void onInitField() {
		// Routes the activity's send button to ctrl_send.
		FSendOnClickListener = new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton aSender) {
				ctrl_send();
			}
		};
		super.onInitField();
	}
	
	@Override
	protected void onCreateChildView() {
		Context mContext = this.getActivity();
		// Stretches the scroll content to at least the viewport height even when the fields are
		// short.
		scrollView().setFillViewport(true);
		
		View.OnClickListener mAddAddressOnClickListener =  new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				// The tag read here is forwarded unchanged as the request code. For example,
				// tapping add on the Cc editor (tag 2) starts the picker with code 2, and
				// onActivityResult then fills Cc.
				Object mTag = aV.getTag();
				if (mTag != null || mTag instanceof Integer) {
					int mTagInt = (Integer)mTag;
					if (mTagInt >= 1 && mTagInt <= 3) {
						Intent mIntent = TContactAddListActivity.newIntent (getActivity(), TContactAddListActivity.class, uiData().AccountPath);
						startActivityForResult(mIntent, mTagInt);
					}
				}
			}
		};
		View.OnClickListener mWantLanguageMachineTranslationOnClickListener =  new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				// Captured as finals because the confirm dialog and background task run later; the
				// text and target language are taken at the moment of the tap, not at
				// confirmation.
				final String mSrcString = FCtlBodyContent.getInput().toString();
				final int mToLang = FCtlWantLanguage.getLanuage();
				// An empty body only shows an information alert, and no translation request is
				// made.
				if (TBizUtils.isEmptyString(mSrcString)) {
					TUiUtils.alertMessage(
							getActivity(),
							TEditMailFragment.this.getString(R.string.three_internet_translate),
							TEditMailFragment.this.getString(R.string.three_no_body),
							null);
				} else {
					TUiUtils.alertQueryMessage(
							getActivity(),
							TEditMailFragment.this.getString(R.string.three_internet_translate),
							TEditMailFragment.this.getString(R.string.three_query_is_translate),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface aDialog, int aWhich) {
									// executing makes the server translation call with the
									// captured text and language; completion then either reports
									// the error or writes the result into the editors.
									TUiUtils.progressHudInBackground(
											getActivity(),
											null, TEditMailFragment.this.getString(R.string.three_waiting), true, null,
											new IProgress() {
												private String FDstString;
												private TError FError = new TError();
												@Override
												public void executing(Handler aUiHandler) {
													FDstString = TCyCenterSever.instance().baiduTranslate(mSrcString, mToLang, FError);
												}
			
												@Override
												public void completion() {
													// The error toast is shown only when the result is
													// null and an error was recorded; every other
													// outcome replaces the body with the returned text.
													if (FDstString == null && TError.hasError(FError)) {
														toastMessage(getString(R.string.three_have_error), TUiUtils.goodStringOfError(getActivity(), FError, 2));
													} else {
														// Resets the language selector to -1, the same value
														// a new draft starts with in execNew.
														FCtlWantLanguage.setLanuage(-1);
														FCtlBodyContent.setInput(FDstString);
													}
												}
											}
											);
								}
							});
				}
			}
		};

		// The Cc editor starts with the combined Cc/Bcc label; ui_updateCcBcc switches it to the
		// plain Cc label once Bcc is shown.
		FCtlTo = new TEditAddressCoat(mContext, linearLayout(), getString(R.string.three_mail_send), mAddAddressOnClickListener);
		FCtlCc = new TEditAddressCoat(mContext, linearLayout(), getString(R.string.three_mail_cc_bcc), mAddAddressOnClickListener);
		FCtlBcc = new TEditAddressCoat(mContext, linearLayout(), getString(R.string.three_mail_bcc), mAddAddressOnClickListener);
		FCtlSubject = new TEditSubjectCoat(mContext, linearLayout(), getString(R.string.three_mail_subject));
		FCtlWantLanguage = new TEditLanguageCoat(getActivity(), mContext, linearLayout(), getString(R.string.three_mail_translate), mWantLanguageMachineTranslationOnClickListener);
		FCtlBodyContent = new TEditContentCoat(mContext, linearLayout());
		
		FCtlTo.setTag(1);
		FCtlCc.setTag(2);
		FCtlBcc.setTag(3);

		// Bcc starts hidden and is revealed by ui_updateCcBcc when Cc or Bcc has focus or content.
		FCtlBcc.setVisibility(false);

		FCtlCc.setInputOnFocusChange(
			new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View aV, boolean aHasFocus) {
					// Posted so the check runs after the focus change has been handled, and
					// skipped if the fragment has lost its activity by then.
					FHandler.post(new Runnable() {
						@Override
						public void run() {
							if (TEditMailFragment.this.getActivity() != null) {
								ui_updateCcBcc();
							}
						}
					});
				}
			}
		);
		FCtlBcc.setInputOnFocusChange(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View aV, boolean aHasFocus) {
						FHandler.post(new Runnable() {
							@Override
							public void run() {
								if (TEditMailFragment.this.getActivity() != null) {
									ui_updateCcBcc();
								}
							}
						});
					}
				}
			);
		

		// Coats are added in the order they appear on screen.
		addViewCoat(FCtlTo);
		addViewCoat(FCtlCc);
		addViewCoat(FCtlBcc);
		addViewCoat(FCtlSubject);
		addViewCoat(FCtlWantLanguage);
		addViewCoat(FCtlBodyContent);
	}

	@Override
	protected void onUpdateChildView() {
		// The editors are filled from uiData first. If no snapshot is loaded yet, backgroundLoad
		// runs and calls ui_updateAll again when it finishes.
		ui_updateAll();
		if (!uiData().SnapshootOk) {
			backgroundLoad();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for request codes 1 to 3 are handled here; all others reach only
		// the base class.
		if (resultCode == Activity.RESULT_OK && requestCode >= 1 && requestCode <= 3) {
			// Current typing in every field is copied into uiData first, because the ui_updateAll
			// below rewrites all editors from uiData.
			ctrl_updateUiData();
			TEditAddressCoat mAddressCoat = null;
			TMailAddresses mAddresses = null;
			switch (requestCode) {
			case 1:
				mAddressCoat = FCtlTo;
				mAddresses = uiData().EditTo;
				break;
			case 2:
				mAddressCoat = FCtlCc;
				mAddresses = uiData().EditCc;
				break;
			case 3:
				mAddressCoat = FCtlBcc;
				mAddresses = uiData().EditBcc;
				break;
			}
			if (mAddressCoat != null) {
				@SuppressWarnings("unchecked")
				List<TContact> mContactList = (List<TContact>)data.getExtras().getSerializable("ContactList");
				if (mContactList != null) {
					for (TContact mContact : mContactList) {
						TMailAddress.TMailParse mParse = TMailAddress.parseOneSimpleEmailString(mContact.getEmail());
						if (mParse != null) {
							mAddresses.addMail(mParse.Email, null);
						}
					}
				}
				// Removing duplicates after the merge means that picking a contact who is already
				// listed leaves a single entry.
				mAddresses.removeDuplicates();
				ui_updateAll();

			}
		}
	}

	@Override
	public boolean onBackPressed() {
		if (!FNoQueryAtQuit) {
			new AlertDialog.Builder(this.getActivity())
			.setMessage(R.string.three_query_save_mail)
			.setNegativeButton(R.string.three_cancel, null)
			.setNeutralButton(R.string.three_no_save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface aDialog, int aWhich) {
					// Set before finishing so the prompt does not appear a second time.
					FNoQueryAtQuit = true;
					activity().finishActivity();
				}
			})
			.setPositiveButton(R.string.three_save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface aDialog, int aWhich) {
					ctrl_save();
				}
			})
			.create()
			.show();
			return true;
		}
		return false;
	}
	
	protected void backgroundLoad() {
		// Read before the background task starts so the task works on fixed values.
		final int mAction = uiData().Action;
		final TResPath mAccountPath = uiData().AccountPath;
		final TResPath mOriginPath = uiData().OriginPath;
		TUiUtils.progressHudInBackground(
				this.getActivity(),
				null, TEditMailFragment.this.getString(R.string.three_waiting), false, null,
				new IProgress() {
					// These hold results from executing for completion. FHasError starts true, so
					// any exec path that returns early, or a missing account, is reported as a
					// failure and closes the activity.
					private TAccount FAccount;
					private TMail FMail;
					private TMailContent FMailContent;
					private String FHtmlBody;
					private String FOriginHtmlBody;
					private TError FError = new TError();
					private boolean FHasError = true;
					
					// Builds an empty draft with a bare HTML skeleton and no quoted original.
					// Language is 2 for an English locale and 1 otherwise, and the wanted language
					// is -1.
					private void execNew() {
						FMail = TBusiness.mailManager().createMail();
						FMailContent = TBusiness.mailManager().createMailContent();
						FOriginHtmlBody = "";
						FHtmlBody = "\r\n<HTML>\r\n  <HEAD>\r\n    <META http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\r\n  </HEAD>\r\n  <BODY>\r\n  </BODY>\r\n</HTML>";
						FMail.OriginType = TMail.TMailOriginType.NewCreate;
						FMail.OriginId = null;
						FMail.SeenFlag = true;
						Locale mLocale = TUiUtils.getLocaleFromContext(getActivity());
						if (TUiUtils.isEnglishLocal(mLocale)) {
							FMail.Language = 2;
						} else {
							FMail.Language = 1;
						}
						FMail.WantLanguage = -1;
						FHasError = false;
					}
					
					// Uses the stored mail itself, prefetching it once if it is not cached. It
					// succeeds only when the server content is InServer and its HTML body loads;
					// FOriginHtmlBody stays empty.
					private void execEdit() {
						FMail = TBusiness.mailManager().getLocalMail(mOriginPath);
						if (FMail == null) {
							TBusiness.mailManager().prefetchLocalMail(mOriginPath, FError);
							FMail = TBusiness.mailManager().getLocalMail(mOriginPath);
							if (FMail == null) {
								return;
							}
						}
						FMailContent = TBusiness.mailManager().getServerMailContent(mOriginPath, FError);
						if (FMailContent != null && FMailContent.InServer) {
							FHtmlBody = TBusiness.mailManager().getServerMailBodyHtmlString(mOriginPath, FMailContent.BodyUrl, FError);
							if (FHtmlBody != null) {
								FOriginHtmlBody = "";
								FHasError = false;
							}
						}
					}
					
					// Builds a new mail addressed to the original's ReplyTo with a "Re: " subject.
					// It quotes only the original's Summary below a separator, so no server body
					// fetch is made.
					private void execReply() {
						TMail mMail;
						TMailContent mMailContent;
						
						mMail = TBusiness.mailManager().getLocalMail(mOriginPath);
						if (mMail == null) {
							TBusiness.mailManager().prefetchLocalMail(mOriginPath, FError);
							mMail = TBusiness.mailManager().getLocalMail(mOriginPath);
							if (mMail == null) {
								return;
							}
						}
						mMailContent = TBusiness.mailManager().getServerMailContent(mOriginPath, FError);
						if (mMailContent != null) {
							// OriginId records the id of the last element of the origin path,
							// linking the reply to the mail it answers.
							FMail = TBusiness.mailManager().createMail(); 
							FMailContent = TBusiness.mailManager().createMailContent();
							FMailContent.To.clearAndAddMailAddress(mMailContent.ReplyTo);
							FMailContent.Subject = "Re: " + TBizUtils.stringOfNotNull(mMailContent.Subject);
							FMail.OriginType = TMail.TMailOriginType.Reply;
							FMail.OriginId = mOriginPath.last().Id;
							FMail.SeenFlag = true;
							Locale mLocale = TUiUtils.getLocaleFromContext(getActivity());
							if (TUiUtils.isEnglishLocal(mLocale)) {
								FMail.Language = 2;
								// The original's current foreign language is copied only if it is
								// allowed for the UI locale: 1 for English, or 2, 3, 6, 4, 11 or
								// 13 otherwise. For example, a non-English locale with an original
								// at 5 gets -1.
								if (mMail.CurrForeignLanguage == 1) {
									FMail.WantLanguage = mMail.CurrForeignLanguage;
								} else {
									FMail.WantLanguage = -1;
								}
							} else {
								FMail.Language = 1;
								if (mMail.CurrForeignLanguage == 2 || 
									mMail.CurrForeignLanguage == 3 ||
									mMail.CurrForeignLanguage == 6 || 
									mMail.CurrForeignLanguage == 4 || 
									mMail.CurrForeignLanguage == 11 || 
									mMail.CurrForeignLanguage == 13 ) {
									FMail.WantLanguage = mMail.CurrForeignLanguage; 
								} else {
									FMail.WantLanguage = -1;
								}
							}
							
							FOriginHtmlBody = mMail.Summary;

							FHtmlBody = "\r\n<HTML>\r\n  <HEAD>\r\n    <META http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\r\n  </HEAD>\r\n  <BODY><br><br>----------------------<br>" + FOriginHtmlBody+ "\r\n  </BODY>\r\n</HTML>";
							FHasError = false;
						}
					}
					
					// Works like execReply, but it fetches the full server HTML body and embeds it
					// after the separator. It leaves the To list empty and prefixes the subject
					// with "Fw: ".
					private void execRelay() {
						TMail mMail;
						TMailContent mMailContent;
						String mHtmlBody;
						mMail = TBusiness.mailManager().getLocalMail(mOriginPath);
						if (mMail == null) {
							TBusiness.mailManager().prefetchLocalMail(mOriginPath, FError);
							mMail = TBusiness.mailManager().getLocalMail(mOriginPath);
							if (mMail == null) {
								return;
							}
						}
						mMailContent = TBusiness.mailManager().getServerMailContent(mOriginPath, FError);
						if (mMailContent != null) {
							mHtmlBody = TBusiness.mailManager().getServerMailBodyHtmlString(
									mOriginPath,
									mMailContent.BodyUrl,
									FError
									);
							if (mHtmlBody != null) {
								FMail = TBusiness.mailManager().createMail(); 
								FMailContent = TBusiness.mailManager().createMailContent();
								FMailContent.Subject = "Fw: " + TBizUtils.stringOfNotNull(mMailContent.Subject);
								FMail.OriginType = TMail.TMailOriginType.Relay;
								FMail.OriginId = mOriginPath.last().Id;
								FMail.SeenFlag = true;
								Locale mLocale = TUiUtils.getLocaleFromContext(getActivity());
								if (TUiUtils.isEnglishLocal(mLocale)) {
									FMail.Language = 2;
									if (mMail.CurrForeignLanguage == 1) {
										FMail.WantLanguage = mMail.CurrForeignLanguage;
									} else {
										FMail.WantLanguage = -1;
									}
								} else {
									FMail.Language = 1;
									if (mMail.CurrForeignLanguage == 2 || 
										mMail.CurrForeignLanguage == 3 ||
										mMail.CurrForeignLanguage == 6 || 
										mMail.CurrForeignLanguage == 4 || 
										mMail.CurrForeignLanguage == 11 || 
										mMail.CurrForeignLanguage == 13 ) {
										FMail.WantLanguage = mMail.CurrForeignLanguage; 
									} else {
										FMail.WantLanguage = -1;
									}
								}
								
								FOriginHtmlBody = mHtmlBody;
								FHtmlBody = "\r\n<HTML>\r\n  <HEAD>\r\n    <META http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\r\n  </HEAD>\r\n  <BODY><br><br>----------------------<br>" + FOriginHtmlBody+ "<br>\r\n  </BODY>\r\n</HTML>";
								FHasError = false;
							}
						}
					}					
					@Override
					public void executing(Handler aUiHandler) {
						// Starts from a cleared error. If no local account is found, no exec path
						// runs and FHasError stays true.
						TError.makeOk(FError);
						FAccount = TBusiness.accountManager().getLocalAccount(mAccountPath);
						if (FAccount != null) {
							// 1 = edit, 2 = reply, 3 = relay, anything else creates a new mail
							switch (mAction) {
							case 1:
								execEdit();
								break;
							case 2:
								execReply();
								break;
							case 3:
								execRelay();
								break;
							default:
								execNew();
								break;
							}
							if (!FHasError) {
								// The account email becomes the sender in both the mail and its
								// content, and only after a draft was built without error.
								FMail.From.addMail(FAccount.Email, null);
								FMailContent.From.addMail(FAccount.Email, null);
							}
						}
					}
		
					@Override
					public void completion() {
						// On failure the error is shown as a toast and the compose activity
						// closes. On success uiData receives the mail, content and both HTML
						// bodies, and the editors are refreshed.
						if (FHasError) {
							toastMessage(
									getActivity().getString(R.string.three_have_error), 
									TUiUtils.goodStringOfError(getActivity(), FError, 2)
									);
							activity().finishActivity();
						} else {
							uiData().initTwoA(FMail, FMailContent, FOriginHtmlBody, FHtmlBody);
							ui_updateAll();
						}
					}
				}
				);
	}

	@Override
	protected void saveModelState(Bundle aOutState) {
		ctrl_updateUiData();
	}
	
	private void ui_updateAll() {
		// Picks the title by action: 0 for new, 2 for reply, 3 for relay. Any other value,
		// including 1, uses the generic write title.
		switch (uiData().Action) {
		case 0:
			activity().setActivityTitle(getString(R.string.three_new_mail));
			break;
		case 2:
			activity().setActivityTitle(getString(R.string.three_reply_mail));
			break;
		case 3:
			activity().setActivityTitle(getString(R.string.three_relay_mail));
			break;
		default:
			activity().setActivityTitle(getString(R.string.three_write_mail));
			break;
		}
		FCtlTo.setAddresses(uiData().EditTo);
		FCtlCc.setAddresses(uiData().EditCc);
		FCtlBcc.setAddresses(uiData().EditBcc);
		FCtlSubject.setInput(uiData().EditSubject);
		FCtlWantLanguage.setLanuage(uiData().EditWantLanguage);
		// The body editor shows the plain-text form held by uiData.
		FCtlBodyContent.setInput(uiData().plainContent());
				
		ui_updateCcBcc();

		// Re-registers the send listener on every refresh.
		activity().setActivitySendButton(FSendOnClickListener);
	}

	private void ui_updateCcBcc() {
		// Bcc is shown, and Cc takes its own title, when either field has focus or any content.
		// Otherwise Bcc hides and Cc shows the combined label.
		if (FCtlCc.hasFocus() || FCtlBcc.hasFocus() || !FCtlCc.isEmpty() || !FCtlBcc.isEmpty()) {
			FCtlBcc.setVisibility(true);
			FCtlCc.setTitle(getString(R.string.three_mail_cc));
		} else {
			FCtlBcc.setVisibility(false);
			FCtlCc.setTitle(getActivity().getString(R.string.three_mail_cc_bcc));
		}
	}

	/**
	 * Mirrors the field copy in ui_updateAll in reverse. It must run before ctrl_checkInput or
	 * makeMail so that they see the current input.
	 */
	private void ctrl_updateUiData() {
		uiData().EditTo = FCtlTo.getInput();
		uiData().EditCc = FCtlCc.getInput();
		uiData().EditBcc = FCtlBcc.getInput();
		uiData().EditSubject = FCtlSubject.getInput();
		uiData().EditWantLanguage = FCtlWantLanguage.getLanuage();
		uiData().setPlainContent(FCtlBodyContent.getInput());
	}

	/**
	 * Returns -1 after toasting the first failing check, 1 when the subject is empty, and 0
	 * otherwise. With aCheckAddress false only the subject is tested, so the result is never -1.
	 */
	private int ctrl_checkInput(boolean aCheckAddress) {
		if (aCheckAddress) {
			if (!FCtlTo.checkAddresses()) {
				toastMessage(getString(R.string.three_mail_send_format_error));
				return -1;
			}
			if (!FCtlCc.checkAddresses()) {
				toastMessage(getString(R.string.three_mail_cc_format_error));
				return -1;
			}
			if (!FCtlBcc.checkAddresses()) {
				toastMessage(getString(R.string.three_mail_bcc_format_error));
				return -1;
			}
			// Each field may be valid yet empty, so at least one recipient across To, Cc and Bcc
			// is required.
			if (uiData().EditTo.isEmpty() && uiData().EditCc.isEmpty() && uiData().EditBcc.isEmpty()) {
				toastMessage(getString(R.string.three_mail_no_receive));
				return -1;
			}
		}
		return TBizUtils.isEmptyString(uiData().EditSubject) ? 1 : 0;
	}

	/**
	 * The mail and content are built from uiData before the task starts, with
	 * makeMailContent(false) for saving. A failure shows an alert and keeps the screen open;
	 * success disables the quit prompt and finishes.
	 */
	private void ctrl_inner_save() {
		final TResPath mSavePath = uiData().SavePath;
		final TMail mMail = uiData().makeMail();
		final TMailContent mMailContent = uiData().makeMailContent(false);
		TUiUtils.progressHudInBackground(getActivity(),
				null, getActivity().getString(R.string.three_saving), false, null, 
				new IProgress() {
					private TError FError;
					private boolean FRet;

					@Override
					public void executing(Handler aUiHandler) {
						FError = new TError();
						FRet = TBusiness.mailManager().saveMail(mSavePath, mMail, mMailContent,FError);
					}

					@Override
					public void completion() {
						if (!FRet){
							alertFailMessage(getString(R.string.three_save_fail), TUiUtils.goodStringOfError(getActivity(), FError, 2));
						} else {
							FNoQueryAtQuit = true;
							activity().finishActivity();
						}
					}
				}
				);
	}

	/**
	 * Follows the save pattern but calls sendMail and builds the content with
	 * makeMailContent(true).
	 */
	private void ctrl_inner_send() {
		final TResPath mSavePath = uiData().SavePath;
		final TMail mMail = uiData().makeMail();
		final TMailContent mMailContent = uiData().makeMailContent(true);
		TUiUtils.progressHudInBackground(getActivity(),
				null, getString(R.string.three_sending), false, null, 
				new IProgress() {
					private TError FError;
					private boolean FRet;

					@Override
					public void executing(Handler aUiHandler) {
						FError = new TError();
						FRet = TBusiness.mailManager().sendMail(mSavePath,mMail, mMailContent, FError);
					}

					@Override
					public void completion() {
						if (!FRet){
							alertFailMessage(getString(R.string.three_send_fail), TUiUtils.goodStringOfError(getActivity(), FError, 2));
						} else {
							FNoQueryAtQuit = true;
							activity().finishActivity();
						}
					}
				}
				);
	}

	/**
	 * No address checks apply when saving a draft; only an empty subject asks for confirmation
	 * before saving.
	 */
	private void ctrl_save() {
		ctrl_updateUiData();
		if (ctrl_checkInput(false) == 1) {
			TUiUtils.alertQueryMessage(getActivity(), null, 
					getString(R.string.three_query_save_for_no_subject),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface aDialog, int aWhich) {
							ctrl_inner_save();
						}
					}
			);
		} else {
			ctrl_inner_save();
		}
	}
	
	/**
	 * Invalid addresses or no recipients stop here with a toast. An empty subject asks for
	 * confirmation before sending.
	 */
	private void ctrl_send() {
		ctrl_updateUiData();
		int mRet = ctrl_checkInput(true);
		if (mRet < 0) {
			return;
		}
		if (ctrl_checkInput(true) == 1) {
			TUiUtils.alertQueryMessage(getActivity(), null, 
					getString(R.string.three_query_send_for_no_subject),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface aDialog, int aWhich) {
							ctrl_inner_send();
						}
					}
			);
		} else {
			ctrl_inner_send();
		}
	}
	
	/**
	 * Takes no arguments; all editing state is read through uiData().
	 */
	public static TEditMailFragment newInstance() {
		TEditMailFragment mFragment = new TEditMailFragment();
		return mFragment;
	}
	
	
}
