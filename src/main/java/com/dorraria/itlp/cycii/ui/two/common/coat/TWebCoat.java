/*
 * Bordered row whose root view is a WebView that displays HTML strings.
 */
package com.dorraria.itlp.cycii.ui.two.common.coat;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorraria.itlp.cycii.R;

public final class TWebCoat extends TBorderCoat {
	
	public TWebCoat(Context aContext, ViewGroup aRoot, TBorder aBorder) {
		super(aContext, aRoot, R.layout.two_control_cost_mail_web, aBorder);
	}
	
	/**
	 * The cast assumes the layout's root is a WebView; relative links resolve against aBaseUrl.
	 */
	public void loadContent(String aBaseUrl, String aValue) {
		((WebView)FView).loadDataWithBaseURL(aBaseUrl, aValue, "text/html", "UTF8", null);
	}
	
}
