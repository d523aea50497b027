/*
 * Shows a mail body in one of two WebViews, one for Chinese and one for foreign content, with a
 * button that switches between them. Which one is showing is read back from the Chinese view's
 * visibility, so there is no separate flag, and setForeignVisiable is what keeps the two views
 * opposite. The constructor passes null content to both views, hides the switch button and shows
 * the Chinese view.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TViewBodyContentCoat
	extends TViewCoat
{
	private WebView		FCtlChinese;
	private WebView		FCtlForeign;
	private ImageView	FCtlSwitchButton;

	public TViewBodyContentCoat(Context aContext, ViewGroup aRoot) {
		super(aContext,
			 aRoot,
			 R.layout.two_activity_view_mail_control_cost_body_content);
		FCtlChinese = (WebView)FView.findViewById(R.id.web1);
		FCtlForeign = (WebView)FView.findViewById(R.id.web2);
		FCtlSwitchButton = (ImageView)FView.findViewById(R.id.button1);

		FCtlSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				if (getForeignVisiable()) {
					setForeignVisiable(false);
				}
				else {
					setForeignVisiable(true);
				}
			}
		});

		loadChineseContent(null, null);
		loadForeignContent(null, null);
		setForeignButtonVisiable(false);
		setForeignVisiable(false);
	}

	public void loadChineseContent(String aBaseUrl, String aValue) {
		// Loads aValue as UTF-8 HTML, with aBaseUrl used to resolve relative links and no history
		// URL.
		FCtlChinese.loadDataWithBaseURL(aBaseUrl, aValue, "text/html", "UTF8", null);
	}

	public void loadForeignContent(String aBaseUrl, String aValue) {
		FCtlForeign.loadDataWithBaseURL(aBaseUrl, aValue, "text/html", "UTF8", null);
	}

	public void setForeignButtonVisiable(boolean aVisiable) {
		FCtlSwitchButton.setVisibility(aVisiable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows exactly one of the two WebViews and gives the button the background selector for
	 * switching back the other way.
	 */
	public void setForeignVisiable(boolean aVisiable) {
		if (aVisiable) {
			FCtlChinese.setVisibility(View.GONE);
			FCtlForeign.setVisibility(View.VISIBLE);
			FCtlSwitchButton
					.setBackgroundResource(R.drawable.two_activity_mail_control_button_view_chinese_bk_selector);
		}
		else {
			FCtlChinese.setVisibility(View.VISIBLE);
			FCtlForeign.setVisibility(View.GONE);
			FCtlSwitchButton
					.setBackgroundResource(R.drawable.two_activity_mail_control_button_view_foreign_bk_selector);
		}
	}

	public boolean getForeignVisiable() {
		// True whenever the Chinese view is not VISIBLE, which makes the click handler a plain
		// toggle.
		return FCtlChinese.getVisibility() != View.VISIBLE;
	}
}
