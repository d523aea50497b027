/*
 * Wraps a WebView layout and renders mail HTML against a given base URL.
 */
package com.dorraria.itlp.cycii.ui.one.mail.control.scrollliner;

import android.content.Context;
import android.webkit.WebView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

/**
 * 类名：邮件内容
 */
public final class TWebCoat extends TViewCoat {

	public TWebCoat(Context aContext) {
		super(aContext, null, R.layout.one_control_view_mail_web);
	}

	/**
	 * The string is loaded as text/html, so relative links and images resolve against aBaseUrl.
	 */
	public void loadContent(String aBaseUrl, String aValue) {
		((WebView) FView).loadDataWithBaseURL(aBaseUrl, aValue, "text/html",
				"UTF8", null);
	}
}
