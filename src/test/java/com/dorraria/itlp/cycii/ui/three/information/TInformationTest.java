/*
 * Runs the information list against two local servers. One is the shared test server with 25 items
 * in one category and 1 in another; the other is a small HTTP server returning the same PNG for
 * every path. The test checks the first page of 20, the thumbnail load, loading more and
 * refreshing by pulls, switching category through the drawer, and opening one item. pull is also
 * used by the mail list test.
 */
package com.dorraria.itlp.cycii.ui.three.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.ui.controls.view.TDrawerLeftLayout;
import com.dorraria.itlp.cycii.ui.three.information.list.TInformationListActivity;
import com.dorraria.itlp.cycii.ui.three.mail.TMailListTest;
import com.dorraria.itlp.cycii.ui.three.information.view.TViewInformationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class TInformationTest extends TCentreServerTestBase {
	/**
	 * Serves pictures on a system-chosen local port and is stopped after the class.
	 */
	private static HttpServer FImages;

	/** Two categories, the first with 25 items (more than one page of 20), the first item with a picture. */
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		ByteArrayOutputStream mPng = new ByteArrayOutputStream();
		// A blank 140 by 100 RGB image, encoded once as PNG and written as the body of every
		// response.
		ImageIO.write(new BufferedImage(140, 100, BufferedImage.TYPE_INT_RGB), "png", mPng);
		// Port 0 lets the system pick a free port, which getAddress reads back when the item URLs
		// are built.
		FImages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		FImages.createContext("/", aExchange -> {
			aExchange.sendResponseHeaders(200, mPng.size());
			aExchange.getResponseBody().write(mPng.toByteArray());
			aExchange.close();
		});
		FImages.start();
		StringBuilder mItems = new StringBuilder();
		// Each item is one minute older than the one before, so item 1 is newest and lists first.
		// Only item 1 has a real ImageUrl, and the trailing comma lets the c2 item follow.
		for (int i = 1; i <= 25; i++)
			mItems.append(String.format("{\"Id\": \"n%d\", \"CategoryId\": \"c1\", \"Title\": \"News %d\", \"Summary\": \"summary %d\","
					+ " \"ImageUrl\": \"%s\", \"PublishSource\": \"Desk\", \"PublishDate\": %d, \"Content\": \"<p>body %d</p>\"},",
					i, i, i, i == 1 ? "http://127.0.0.1:" + FImages.getAddress().getPort() + "/n1.png" : "", 1800000000000L - i * 60000L, i));
		startServer("{\"Categories\": [{\"Id\": \"c1\", \"Title\": \"Markets\"}, {\"Id\": \"c2\", \"Title\": \"Fairs\"}],"
				+ " \"Informations\": [" + mItems + "{\"Id\": \"f1\", \"CategoryId\": \"c2\", \"Title\": \"Autumn fair\", \"Summary\": \"s\","
				+ " \"PublishSource\": \"Desk\", \"PublishDate\": 1800000000000, \"Content\": \"<p>fair</p>\"}]}");
	}

	@AfterClass
	public static void stopImages() {
		FImages.stop(0);
	}

	/** A finger dragged down (1) or up (-1) across the list and let go. */
	public static void pull(View aList, int aDirection) {
		float mX = aList.getWidth() / 2f, mY = aList.getHeight() / 2f;
		long mTime = SystemClock.uptimeMillis();
		aList.dispatchTouchEvent(MotionEvent.obtain(mTime, mTime, MotionEvent.ACTION_DOWN, mX, mY, 0));
		// Twelve moves of 20 pixels, 10 ms apart, then release at 240 pixels after 130 ms; a
		// direction of 1 moves down the screen and -1 moves up.
		for (int i = 1; i <= 12; i++)
			aList.dispatchTouchEvent(MotionEvent.obtain(mTime, mTime + i * 10, MotionEvent.ACTION_MOVE, mX, mY + aDirection * i * 20, 0));
		aList.dispatchTouchEvent(MotionEvent.obtain(mTime, mTime + 130, MotionEvent.ACTION_UP, mX, mY + aDirection * 240, 0));
	}

	@Test
	public void categoriesListThumbnailsMoreRefreshAndAnItem() throws Exception {
		TInformationListActivity mScreen = Robolectric.buildActivity(TInformationListActivity.class).setup().get();
		ListView mRows = TMailListTest.rows(mScreen);
		waitFor(() -> TMailListTest.count(mRows) == 20);
		PullToRefreshListView mPull = com.dorraria.itlp.cycii.ui.three.config.TLogonTest.views(mScreen.getWindow().getDecorView(), PullToRefreshListView.class, new java.util.ArrayList<PullToRefreshListView>()).get(0);

		// The picture of the first item is fetched and shown in place of the placeholder.
		ImageView mPicture = (ImageView) TMailListTest.row(mRows, 0).findViewById(R.id.informationpic);
		// -1 means the drawable was not created from a resource, so the fetched picture has
		// replaced the placeholder. Row 1 has no URL and keeps the placeholder.
		waitFor(() -> shadowOf(mPicture.getDrawable()).getCreatedFromResId() == -1);
		assertEquals(R.drawable.three_activity_information_list_image_none,
				shadowOf(((ImageView) TMailListTest.row(mRows, 1).findViewById(R.id.informationpic)).getDrawable()).getCreatedFromResId());

		// Pulling up at the end loads the next page; pulling down at the top refreshes.
		mRows.setSelection(19);
		TMailListTest.row(mRows, 19);
		pull(mPull, -1);
		waitFor(() -> TMailListTest.count(mRows) == 25);
		mRows.setSelection(0);
		TMailListTest.row(mRows, 0);
		pull(mPull, 1);
		// Refreshing is checked right after the pull, then the wait runs until it ends.
		assertTrue(mPull.isRefreshing());
		waitFor(() -> !mPull.isRefreshing());
		// A refresh lists the category again from its newest page.
		assertEquals(20, TMailListTest.count(mRows));

		// The drawer lists the categories; the second shows its own item under its title.
		ListView mCategories = (ListView) ((TDrawerLeftLayout) mScreen.findViewById(R.id.drawer_left)).getChildAt(0);
		assertEquals(2, mCategories.getAdapter().getCount());
		// Position 1 is the second category, which holds a single item.
		mCategories.performItemClick(null, 1, 1);
		waitFor(() -> TMailListTest.count(mRows) == 1);

		// The position adds the header count because adapter positions include the list's headers.
		mRows.performItemClick(TMailListTest.row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		Intent mOpen = shadowOf(mScreen).getNextStartedActivity();
		TViewInformationActivity mItem = Robolectric.buildActivity(TViewInformationActivity.class, mOpen).setup().get();
		WebView mBody = (WebView) mItem.findViewById(R.id.web1);
		// Waits until the web view has been given its data before the content is checked.
		waitFor(() -> shadowOf(mBody).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(mBody).getLastLoadDataWithBaseURL().data.contains("fair"));
		assertEquals("Autumn fair", ((TextView) mItem.findViewById(R.id.text1)).getText().toString());
		// Runs the main looper's remaining work before the test ends.
		ShadowLooper.idleMainLooper();
	}
}
