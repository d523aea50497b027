/*
 * Turns a TError into a localized message for display, with more technical detail as the requested
 * level rises. goodStringOfError picks the level, and debug mode forces the most detailed one. It
 * maps the error category to a generic string resource, then builds the text from the error's own
 * message, that generic text and the hex code from appendErrorCode. For server command failures it
 * also uses the text that stringFromDoCommandErrorCode finds for the server's code. Each non-empty
 * result ends with the localized exclamation mark resource.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.content.Context;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;

import java.util.Locale;

final class TGoodError {
	/**
	 * Maps a server command error code to its localized text by exact string match against
	 * E0000001 to E0000020; null gives an empty string, though both callers only pass non-empty
	 * codes.
	 */
	private static String stringFromDoCommandErrorCode(Context aContext, String aDoCommandErrorCode) {
		String mResult = "";
		if (aDoCommandErrorCode == null) {} else
		if (aDoCommandErrorCode.equals("E0000001")) {
			mResult = aContext.getString(R.string.ui_err_unknown);
		} else 
		if (aDoCommandErrorCode.equals("E0000002")) {
			mResult = aContext.getString(R.string.ui_err_account_no_exist);
		} else
		if (aDoCommandErrorCode.equals("E0000003")) {
			mResult = aContext.getString(R.string.ui_err_account_exist);
		} else
		if (aDoCommandErrorCode.equals("E0000004")) {
			mResult = aContext.getString(R.string.ui_err_save_fail);
		} else
		if (aDoCommandErrorCode.equals("E0000005")) {
			mResult = aContext.getString(R.string.ui_err_user_verfy_fail);
		} else
		if (aDoCommandErrorCode.equals("E0000006")) {
			mResult = aContext.getString(R.string.ui_err_param_error);
		} else
		if (aDoCommandErrorCode.equals("E0000007")) {
			mResult = aContext.getString(R.string.ui_err_no_buy_translate_service);
		} else
		if (aDoCommandErrorCode.equals("E0000008")) {
			mResult = aContext.getString(R.string.ui_err_no_found_mail);
		} else
		if (aDoCommandErrorCode.equals("E0000009")) {
			mResult = aContext.getString(R.string.ui_err_too_much_data);
		} else 
		if (aDoCommandErrorCode.equals("E0000010")) {
			mResult = aContext.getString(R.string.ui_err_operation_all_fail);
		} else 
		if (aDoCommandErrorCode.equals("E0000011")) {
			mResult = aContext.getString(R.string.ui_err_operation_a_few_fail);
		} else
		if (aDoCommandErrorCode.equals("E0000012")) {
			mResult = aContext.getString(R.string.ui_err_contact_group_no_exist);
		} else
		if (aDoCommandErrorCode.equals("E0000013")) {
			mResult = aContext.getString(R.string.ui_err_contact_no_exist);
		} else
		if (aDoCommandErrorCode.equals("E0000014")) {
			mResult = aContext.getString(R.string.ui_err_get_product_info_fail);
		} else
		if (aDoCommandErrorCode.equals("E0000015")) {
			mResult = aContext.getString(R.string.ui_err_get_template_info_fail);
		} else
		if (aDoCommandErrorCode.equals("E0000016")) {
			mResult = aContext.getString(R.string.ui_err_external_interface_return_error);
		} else
		if (aDoCommandErrorCode.equals("E0000017")) {
			mResult = aContext.getString(R.string.ui_err_double_name);
		} else
		if (aDoCommandErrorCode.equals("E0000018")) {
			mResult = aContext.getString(R.string.ui_err_mbzsydcpwsc);
		} else
		if (aDoCommandErrorCode.equals("E0000019")) {
			mResult = aContext.getString(R.string.ui_err_mail_deleted);
		} else
		if (aDoCommandErrorCode.equals("E0000020")) {
			mResult = aContext.getString(R.string.ui_err_cpzxczcp);
		} else {
			// Unknown codes are shown as they are
			mResult = aDoCommandErrorCode;
		}
		return mResult;
	}
	
	/**
	 * Appends the numeric code in lowercase hex with no prefix, e.g. a Code() of 26 gives "1a";
	 * for ServerDoCommandError with a non-empty server code it adds a colon and that code, giving
	 * "1a:E0000002".
	 */
	private static void appendErrorCode(StringBuilder aSb, TError aError) {
		aSb.append(String.format(Locale.getDefault(), "%x", aError.ErrorCode.Code()));
		if (aError.ErrorCode == TErrorCode.ServerDoCommandError) {
			if (!TBizUtils.isEmptyString(aError.DoCommandErrorCode)) {
				aSb.append(':');
				aSb.append(aError.DoCommandErrorCode);
			}
		}
		
	}
	
	public static String goodStringOfError(Context aContext, TError aError, int aLevel) {
		// Debug mode replaces the caller's level with 100, which lands in the aLevel >= 3 branch
		// and gives the most detailed text.
		if (TBusiness.configManager().getDebugMode()) {
			aLevel = 100;
		}
		// Stays empty when there is no error, and also for a negative level, which matches none of
		// the level branches below.
		String mResult = "";
		if (TError.hasError(aError)) {
			StringBuilder mSb = new StringBuilder(256);
			// Level 0 shows only the code, e.g. "1a" followed by the exclamation mark resource.
			if (aLevel == 0) {
				// 错误码：xxx
				appendErrorCode(mSb, aError);
				mSb.append(aContext.getString(R.string.ui_exclamation_mark));
				mResult = mSb.toString();
			} else {
				// mErrorCodeMsg holds the generic text for the category; mNeedCode marks
				// categories whose level 1 text gets the hex code appended, since several of them
				// share the same internal error text and the code tells them apart.
				String mErrorCodeMsg;
				boolean mNeedCode = false;
				switch (aError.ErrorCode) {
				case OtherError:
					mErrorCodeMsg = aContext.getString(R.string.ui_err_other_error);
					break;
				case ParamError:
				case DataFormatError:	
					mNeedCode = true;
					mErrorCodeMsg = aContext.getString(R.string.ui_err_internal_error);
					break;
				case InnerError:
					mNeedCode = true;
					mErrorCodeMsg = aContext.getString(R.string.ui_err_internal_error);
					break;
				case TooMuchData:
					mNeedCode = true;
					mErrorCodeMsg = aContext.getString(R.string.ui_err_internal_error);
					break;
				case BadServerUrl:
					mErrorCodeMsg = aContext.getString(R.string.ui_err_invalid_server);
					break;
				case NetworkOnMainThread:
					// 在UI主线程中访问网络，显示内部错误并附加错误码
					mNeedCode = true;
					mErrorCodeMsg = aContext.getString(R.string.ui_err_internal_error);
					break;
				case NoNetworkConnect:
					mErrorCodeMsg = aContext.getString(R.string.ui_err_network_not_available);
					break;
				case ServerTimeoutError:
					mErrorCodeMsg = aContext.getString(R.string.ui_err_server_timeout);
					break;
				case ServerHttpError:
					mErrorCodeMsg = aContext.getString(R.string.ui_err_connect_server_fail);
					break;
				case ServerDoCommandError:
					mErrorCodeMsg = aContext.getString(R.string.ui_err_server_do_cmd_fail);
					break;
				case ServerDataFormatError:
					mNeedCode = true;
					mErrorCodeMsg = aContext.getString(R.string.ui_err_server_data_format_error);
					break;
				case ServerOtherError:
					mErrorCodeMsg = aContext.getString(R.string.ui_err_other_error);
					break;
				default:
					// 其它错误，显示其它错误并附加错误码
					mErrorCodeMsg = aContext.getString(R.string.ui_err_other_error);
					mNeedCode = true;
					break;
				}
				// Level 1 uses the error's own message if present, else the server code's text for
				// command failures, else the generic text plus " (hex)" when mNeedCode is set,
				// e.g. an InnerError with no message and Code() 26 gives the internal error text
				// plus " (1a)".
				if (aLevel == 1) {
					String mMsg = aError.ErrorMessage;
					if (TBizUtils.isEmptyString(mMsg)) {
						if (aError.ErrorCode == TErrorCode.ServerDoCommandError) {
							if (!TBizUtils.isEmptyString(aError.DoCommandErrorCode)) {
								mMsg = stringFromDoCommandErrorCode(aContext, aError.DoCommandErrorCode);
							} else {
								mMsg = mErrorCodeMsg;
							}
						} else {
							mMsg = mErrorCodeMsg;
							if (mNeedCode) {
								mMsg += String.format(Locale.getDefault(), " (%x)", aError.ErrorCode.Code());
							}
						}
					}
					mSb.append(mMsg);
					mSb.append(aContext.getString(R.string.ui_exclamation_mark));
					mResult = mSb.toString();
				} else 
				if (aLevel == 2) {
					String mMsg = aError.ErrorMessage;
					if (TBizUtils.isEmptyString(mMsg)) {
						if (aError.ErrorCode == TErrorCode.ServerDoCommandError) {
							if (!TBizUtils.isEmptyString(aError.DoCommandErrorCode)) {
								mMsg = stringFromDoCommandErrorCode(aContext, aError.DoCommandErrorCode);
							} else {
								mMsg = mErrorCodeMsg;
							}
						} else {
							mMsg = mErrorCodeMsg;
						}
					}
					mSb.append(mMsg);
					mSb.append(aContext.getString(R.string.ui_exclamation_mark));
					mSb.append(" (");
						appendErrorCode(mSb, aError);
					mSb.append(")");
					mResult = mSb.toString();
				} else
				if (aLevel >= 3) { 
					mSb.append("(");
						appendErrorCode(mSb, aError);
					mSb.append(") ");
					String mMsg = aError.ErrorMessage;
					// The else branch sets the message to "" whatever the field held, so the
					// appends below start from an empty string.
					if (!TBizUtils.isEmptyString(mMsg)) {
						mMsg += aContext.getString(R.string.ui_bdfh_semicolon);
					} else {
						mMsg = "";
					}
					if (aError.ErrorCode == TErrorCode.ServerDoCommandError) {
						if (!TBizUtils.isEmptyString(aError.DoCommandErrorCode)) {
							mMsg += stringFromDoCommandErrorCode(aContext, aError.DoCommandErrorCode);
						} else {
							mMsg += mErrorCodeMsg;
							mMsg += " ("; 
							mMsg += aError.ErrorCode.name();
							mMsg += ")";

							// Exception detail reads "SimpleName: message", or just the simple
							// class name when the localized message is empty, e.g. " (IOException:
							// timeout)".
							if (aError.Exception != null) {
								String mName = aError.Exception.getLocalizedMessage();
								String mEName = aError.Exception.getClass().getSimpleName();
								if (TBizUtils.isEmptyString(mName)) {
									mName = mEName;
								} else {
									mName = mEName + ": " + mName;
								}
								mMsg += " (";
								mMsg += mName;
								mMsg += ")";
							}
						}
					} else {
						mMsg += mErrorCodeMsg;
						mMsg += " ("; 
						mMsg += aError.ErrorCode.name();
						mMsg += ")";

						if (aError.Exception != null) {
							String mName = aError.Exception.getLocalizedMessage();
							String mEName = aError.Exception.getClass().getSimpleName();
							if (TBizUtils.isEmptyString(mName)) {
								mName = mEName;
							} else {
								mName = mEName + ": " + mName;
							}
							mMsg += " (";
							mMsg += mName;
							mMsg += ")";
						}
					}
					
					mSb.append(mMsg);
					
					mSb.append(aContext.getString(R.string.ui_exclamation_mark));
					mResult = mSb.toString();
				}
			}
		}
		return mResult;
	}

}
