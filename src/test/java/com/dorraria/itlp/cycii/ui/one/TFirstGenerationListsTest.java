/*
 * Checks the first-generation mail, product and promotion list screens against a test server
 * seeded with one mail. Each list is refreshed by a simulated pull and waited on until an expected
 * text appears, then its last data row is clicked. The screen that starts is built from its intent
 * and waited on for the opened item's details. The helpers search the decor view tree with
 * TLogonTest.views, so they find views without layout ids.
 */
package com.dorraria.itlp.cycii.ui.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.promote.TPromoteTemplate;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.one.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.one.mail.view.TViewMailActivity;
import com.dorraria.itlp.cycii.ui.one.product.list.TProductListActivity;
import com.dorraria.itlp.cycii.ui.one.product.view.TViewProductActivity;
import com.dorraria.itlp.cycii.ui.one.promote.list.TPromoteTemplateListActivity;
import com.dorraria.itlp.cycii.ui.one.promote.view.TViewPromoteTemplateActivity;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.mail.TMailListTest;
import com.dorraria.itlp.cycii.ui.two.product.TProductScreensTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

public class TFirstGenerationListsTest extends TCentreServerTestBase {
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		// The date is built with GregorianCalendar in the default zone, so the viewer's text is
		// checked in that same zone; month 0 is January.
		startServer("{\"Mails\": [{\"To\": \"una@example.com\", \"From\": \"vic@example.org\", \"Subject\": \"Quote\", \"Body\": \"<p>ten crates</p>\", \"Date\": "
				+ new java.util.GregorianCalendar(2027, 0, 15, 0, 30).getTimeInMillis() + "}]}");
	}

	private static boolean shows(Activity aScreen, String aText) {
		// Idling runs queued UI work first; the match is a substring test over every TextView's
		// text.
		ShadowLooper.idleMainLooper();
		for (TextView mText : TLogonTest.views(aScreen.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
			if (mText.getText().toString().contains(aText))
				return true;
		return false;
	}

	private static ListView list(Activity aScreen) {
		ShadowLooper.idleMainLooper();
		// The first ListView in the tree is returned.
		return TLogonTest.views(aScreen.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
	}

	@Test
	public void mailFoldersListAndAMail() throws Exception {
		TLogonTest.logOn(null, "una@example.com", "pw");
		TResPath mAccount = com.dorraria.itlp.cycii.ui.utils.TUiUtils.defaultAccountPath(null);
		TMailListActivity mMail = Robolectric.buildActivity(TMailListActivity.class,
				TMailListActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), mAccount)).setup().get();
		ListView mBoxes = list(mMail);
		// The folder list has four entries; clicking position 0 opens the first of them.
		assertEquals(4, mBoxes.getAdapter().getCount());
		mBoxes.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		ListView mRows = TMailListTest.rows(mMail);
		// Pulled down to refresh first; the mail is the last row.
		TInformationPull.down(mMail);
		waitFor(() -> shows(mMail, "Quote"));
		// Data rows exclude headers and footers, so the last data row's index is the count minus
		// both minus one, and the click position adds the headers back: 1 header, 3 data rows and
		// 1 footer give a count of 5, mLast 2 and position 3.
		int mLast = mRows.getAdapter().getCount() - mRows.getHeaderViewsCount() - mRows.getFooterViewsCount() - 1;
		mRows.performItemClick(TMailListTest.row(mRows, mLast), mRows.getHeaderViewsCount() + mLast, 0);
		Intent mOpen = shadowOf(mMail).getNextStartedActivity();
		assertEquals(TViewMailActivity.class.getName(), mOpen.getComponent().getClassName());
		TViewMailActivity mViewer = Robolectric.buildActivity(TViewMailActivity.class, mOpen).setup().get();
		// The body is loaded into a WebView with a base URL, so the shadow's last such load is
		// searched for the body text.
		waitFor(() -> {
			for (WebView mWeb : TLogonTest.views(mViewer.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()))
				if (shadowOf(mWeb).getLastLoadDataWithBaseURL() != null && String.valueOf(shadowOf(mWeb).getLastLoadDataWithBaseURL().data).contains("ten crates"))
					return true;
			return false;
		});
		assertTrue(shows(mViewer, "Quote"));
		// Half past midnight is hour 00.
		assertTrue(shows(mViewer, "2027-01-15 00:30:00"));
	}

	/** Pulls the list down and waits for aText; then opens the last row. */
	private static void refreshAndOpenLast(Activity aScreen, String aText) throws Exception {
		TInformationPull.down(aScreen);
		waitFor(() -> shows(aScreen, aText));
		ListView mRows = TMailListTest.rows(aScreen);
		int mLast = mRows.getAdapter().getCount() - mRows.getHeaderViewsCount() - mRows.getFooterViewsCount() - 1;
		mRows.performItemClick(TMailListTest.row(mRows, mLast), mRows.getHeaderViewsCount() + mLast, 0);
		// Idling lets the click take effect, either starting a screen or showing the next level in
		// the same list.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void productGroupsProductsAndTemplatesAreListedAndViewed() throws Exception {
		TLogonTest.logOn(null, "wes@example.com", "pw");
		TResPath mAccount = com.dorraria.itlp.cycii.ui.utils.TUiUtils.defaultAccountPath(null);
		// The data is created through the business managers before any screen opens: a group under
		// the product root, a product under that group, and a template under the promotion root.
		TResPath mProducts = TBusiness.productManager().getRootFolderPathByAccountPath(mAccount);
		com.dorraria.itlp.cycii.business.product.TProductGroup mGroup = TBusiness.productManager().createProductGroup();
		mGroup.Name = "Teas";
		assertTrue(TBusiness.productManager().saveProductGroup(mProducts, mGroup, new TError()));
		// saveProductGroup returns only a flag, so the new group's path is found by listing the
		// root.
		com.dorraria.itlp.cycii.business.resource.type.IResVisitor mGroups = TBusiness.resourceManager().list(mProducts,
				com.dorraria.itlp.cycii.business.type.TResType.ProductGroup, null, new TError());
		mGroups.moveTo(0);
		com.dorraria.itlp.cycii.business.product.TProduct mProduct = TBusiness.productManager().createProduct();
		mProduct.Name = "Oolong";
		mProduct.Model = "OL-2";
		assertTrue(TBusiness.productManager().saveProduct(mGroups.current(), mProduct, new TError()));
		TPromoteTemplate mTemplate = TBusiness.promoteManager().createPromoteTemplate();
		mTemplate.Name = "Winter teas";
		mTemplate.Presentation = "warm cups";
		assertTrue(TBusiness.promoteManager().addPromoteTemplate(TBusiness.promoteManager().getRootFolderPathByAccountPath(mAccount), mTemplate, new TError()));

		TProductListActivity mList = Robolectric.buildActivity(TProductListActivity.class,
				TProductListActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), mAccount)).setup().get();
		// The first call opens the group in the same list screen; the second refreshes its
		// products and opens the product, which starts the view screen.
		refreshAndOpenLast(mList, "Teas");
		refreshAndOpenLast(mList, "Oolong");
		TViewProductActivity mView = Robolectric.buildActivity(TViewProductActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
		// The view screen shows the product's model once loaded.
		waitFor(() -> shows(mView, "OL-2"));

		TPromoteTemplateListActivity mTemplates = Robolectric.buildActivity(TPromoteTemplateListActivity.class,
				TPromoteTemplateListActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), mAccount)).setup().get();
		refreshAndOpenLast(mTemplates, "Winter teas");
		TViewPromoteTemplateActivity mTemplateView = Robolectric.buildActivity(TViewPromoteTemplateActivity.class,
				shadowOf(mTemplates).getNextStartedActivity()).setup().get();
		waitFor(() -> shows(mTemplateView, "warm cups"));
	}

	/** Pulls the screen's list down, as a finger would. */
	static final class TInformationPull {
		/**
		 * The first PullToRefreshListView in the tree is pulled through TInformationTest.pull,
		 * with 1 as its second argument.
		 */
		static void down(Activity aScreen) {
			com.handmark.pulltorefresh.library.PullToRefreshListView mPull = TLogonTest.views(aScreen.getWindow().getDecorView(),
					com.handmark.pulltorefresh.library.PullToRefreshListView.class, new ArrayList<com.handmark.pulltorefresh.library.PullToRefreshListView>()).get(0);
			com.dorraria.itlp.cycii.ui.three.information.TInformationTest.pull(mPull, 1);
		}
	}
}
