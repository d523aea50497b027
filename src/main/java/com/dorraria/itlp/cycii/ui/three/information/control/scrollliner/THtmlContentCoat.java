package com.dorraria.itlp.cycii.ui.three.information.control.scrollliner;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class THtmlContentCoat extends TViewCoat {

	private final WebView FWebView;

	public THtmlContentCoat(Context aContext, ViewGroup aContainer) {
		super(aContext, aContainer, R.layout.three_control_information_html_content);

		// Looks up the WebView in the inflated layout held by the base coat, so load can write
		// HTML into it.
		FWebView = (WebView) FView.findViewById(R.id.web1);
	}

	public void load(String aContent) {
		// Loads the string as HTML with no base URL and no history URL.
		FWebView.loadDataWithBaseURL(null, aContent, "text/html", "UTF8", null);
	}

}
