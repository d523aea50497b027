/*
 * Exercises the debug screens against a test server seeded with one information category of 21
 * items. The resource browser is walked from its root into the config folder, then into a config
 * item's detail fragment and back. Its trailing more row is clicked to page in the rest of the
 * category. Two test screens are only checked for their row counts. positionOf finds rows by the
 * object an adapter row holds, not by index, so the tests do not depend on row order.
 */
package com.dorraria.itlp.cycii.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.debug.fragment.TResourceDetailInfoFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class TDebugScreensTest extends TCentreServerTestBase {

	/** One information category with 21 items: one more than a page. */
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		// Builds items n1 to n21 as JSON objects, all in category c1, joined into the Informations
		// array.
		StringBuilder mItems = new StringBuilder();
		// The comma is skipped before the first item only, which keeps the array valid.
		for (int i = 1; i <= 21; i++)
			mItems.append(i > 1 ? "," : "").append("{\"Id\": \"n" + i + "\", \"CategoryId\": \"c1\", \"Title\": \"News " + i + "\"}");
		startServer("{\"Categories\": [{\"Id\": \"c1\", \"Title\": \"Markets\"}], \"Informations\": [" + mItems + "]}");
	}

	private static int positionOf(ListView aList, Object aObject) {
		// The list is taken to be backed by TMultipleObjectAdapter; rows are compared with equals,
		// so a TResPath built anew matches the listed one.
		TMultipleObjectAdapter mAdapter = (TMultipleObjectAdapter) aList.getAdapter();
		for (int i = 0; i < mAdapter.getCount(); i++)
			if (aObject.equals(mAdapter.getItemObject(i)))
				return i;
		// Failing with the object in the message shows which resource was not listed.
		throw new AssertionError(aObject + " not listed");
	}

	@Test
	public void theResourceBrowserOpensChildrenAndDetails() {
		TResourceBrowserActivity mBrowser = Robolectric.buildActivity(TResourceBrowserActivity.class).setup().get();
		ListView mList = (ListView) mBrowser.findViewById(R.id.listView);
		TResPath mConfig = TBusiness.configManager().getFolderPath();
		// Clicking the config folder's row opens its children; the list view is looked up again
		// after idling before it is used.
		mList.performItemClick(null, positionOf(mList, mConfig), 0);
		ShadowLooper.idleMainLooper();

		mList = (ListView) mBrowser.findViewById(R.id.listView);
		// text3 shows the path being browsed, so after the click it must be the config folder.
		assertEquals(mConfig.toString(), ((TextView) mBrowser.findViewById(R.id.text3)).getText().toString());
		TResPath mDebugMode = mConfig.append(new TResId(TResType.ConfigItem, "C_DebugMode"));
		int mPosition = positionOf(mList, mDebugMode);
		// A long click, invoked through the listener directly, opens the item's detail fragment
		// instead of its children.
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, mPosition, 0);
		ShadowLooper.idleMainLooper();

		Fragment mDetail = mBrowser.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(mDetail instanceof TResourceDetailInfoFragment);
		String mText = ((TextView) mDetail.getView().findViewById(R.id.text4)).getText().toString();
		// The debug-mode item's detail must contain false; the text is also the failure message,
		// so a failure shows what was displayed.
		assertTrue(mText, mText.contains("false"));

		// Back pops the detail and returns to the config folder's listing.
		mBrowser.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(mConfig.toString(), ((TextView) mBrowser.findViewById(R.id.text3)).getText().toString());
	}

	@Test
	public void theResourceBrowserLoadsMore() throws Exception {
		TResourceBrowserActivity mBrowser = Robolectric.buildActivity(TResourceBrowserActivity.class).setup().get();
		TResPath mCategory = TBusiness.informationManager().getFolderPath().append(new TResId(TResType.InformationCategory, "c1"));
		mBrowser.displayResourceList(mCategory);
		ShadowLooper.idleMainLooper();
		ListView mList = (ListView) mBrowser.findViewById(R.id.listView);
		TResPath mLast = mCategory.append(new TResId(TResType.Information, "n21"));
		TMultipleObjectAdapter mAdapter = (TMultipleObjectAdapter) mList.getAdapter();
		// The last adapter row is the more row, whose item is not a TResPath.
		int mMore = mAdapter.getCount() - 1;
		assertTrue(!(mAdapter.getItemObject(mMore) instanceof TResPath));
		mList.performItemClick(null, mMore, 0);
		// Loading is asynchronous, so the test waits until the count grows past the old more
		// position and the final row is n21, the last of the 21 items.
		waitFor(() -> mAdapter.getCount() > mMore && mLast.equals(mAdapter.getItemObject(mAdapter.getCount() - 1)));
	}

	@Test
	public void theTestScreenAddsADoneMailRowOnEachStart() {
		Robolectric.buildActivity(TDebugTestActivity.class).setup();
		// The first start's row persists, so the second instance's list shows two rows.
		TDebugTestActivity mScreen = Robolectric.buildActivity(TDebugTestActivity.class).setup().get();
		assertEquals(2, ((ListView) ((android.view.ViewGroup) mScreen.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void theGyTestScreenListsItsRows() {
		TDebugGYTestActivity mScreen = Robolectric.buildActivity(TDebugGYTestActivity.class).setup().get();
		// The information list of that screen is expected to hold 11 rows.
		assertEquals(11, ((ListView) mScreen.findViewById(R.id.informationlistView)).getAdapter().getCount());
	}
}
