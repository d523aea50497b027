/*
 * Runs the promotion template screens under Robolectric on an account seeded by teas with one
 * product group, one product and two picture files. A template is made in two steps: name and
 * remark, then a product picked through the product selector and a picture through the image
 * selector, each answered by handing the selector's result Intent back. The saved template is then
 * listed, viewed, pushed to a contact chosen in the contact selector, and deleted. Other screens'
 * results are delivered by the test, and dialogs are closed by pressing their buttons directly.
 */
package com.dorraria.itlp.cycii.ui.two.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.mail.TMailListTest;
import com.dorraria.itlp.cycii.ui.two.contact.selector.TContactSelectorActivity;
import com.dorraria.itlp.cycii.ui.two.product.TProductScreensTest;
import com.dorraria.itlp.cycii.ui.two.product.list.seletor.TProductImageSelectorActivity;
import com.dorraria.itlp.cycii.ui.two.product.list.seletor.TProductSeletorActivity;
import com.dorraria.itlp.cycii.ui.two.promote.edit.TPromoteTemplateEditActivity;
import com.dorraria.itlp.cycii.ui.two.promote.list.TPromoteTemplateListActivity;
import com.dorraria.itlp.cycii.ui.two.promote.push.TPromotePushActivity;
import com.dorraria.itlp.cycii.ui.two.promote.view.TPromoteTemplateViewActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TPromoteScreensTest extends TCentreServerTestBase {

	/** A product group "Teas" with "Green tea" and its two pictures, saved as the product screens save them. */
	private static void teas(TResPath aAccount) throws Exception {
		// The group is saved in the account's product root folder.
		TResPath mFolder = TBusiness.productManager().getRootFolderPathByAccountPath(aAccount);
		TProductGroup mGroup = TBusiness.productManager().createProductGroup();
		mGroup.Name = "Teas";
		assertTrue(TBusiness.productManager().saveProductGroup(mFolder, mGroup, new TError()));
		// Listing the folder's product groups and moving to index 0 makes current() the group just
		// saved, the only one there, which becomes the product's parent below.
		IResVisitor mGroups = TBusiness.resourceManager().list(mFolder, TResType.ProductGroup, null, new TError());
		mGroups.moveTo(0);
		TProduct mProduct = TBusiness.productManager().createProduct();
		mProduct.Name = "Green tea";
		for (int i = 0; i < 2; i++) {
			// Each picture is a real 30 by 30 PNG in a temp file whose absolute path is the
			// picture's Url; the two files are the two images the image selector shows later.
			File mFile = File.createTempFile("tea", ".png");
			try (FileOutputStream mOut = new FileOutputStream(mFile)) {
				Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, mOut);
			}
			TProduct.TFile mPicture = new TProduct.TFile();
			mPicture.Url = mFile.getAbsolutePath();
			mProduct.Files.add(mPicture);
		}
		assertTrue(TBusiness.productManager().saveProduct(mGroups.current(), mProduct, new TError()));
	}

	private static List<ListView> lists(Activity aScreen) {
		// Idling first lets pending work add its views before the search.
		ShadowLooper.idleMainLooper();
		return TLogonTest.views(aScreen.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>());
	}

	private static void click(ListView aList, int aPosition) {
		// The position is an adapter position with no header offset.
		aList.performItemClick(TMailListTest.row(aList, aPosition), aPosition, 0);
	}

	private static <T extends View> T withText(Activity aScreen, Class<T> aType, String aText) {
		// Returns the first view of the type whose text equals aText exactly; views that are not
		// TextViews never match, and no match fails with the text in the message.
		ShadowLooper.idleMainLooper();
		for (T mView : TLogonTest.views(aScreen.getWindow().getDecorView(), aType, new ArrayList<T>()))
			if (mView instanceof TextView && aText.equals(((TextView) mView).getText().toString()))
				return mView;
		throw new AssertionError("no " + aText);
	}

	@Test
	public void aTemplateIsMadeInTwoStepsViewedPushedAndDeleted() throws Exception {
		TLogonTest.logOn(null, "gwen@example.com", "pw");
		TResPath mAccount = TUiUtils.defaultAccountPath(null);
		teas(mAccount);
		ActivityController<TPromoteTemplateListActivity> mController = Robolectric.buildActivity(TPromoteTemplateListActivity.class,
				TPromoteTemplateListActivity.newIntent(RuntimeEnvironment.getApplication(), mAccount)).setup();
		TPromoteTemplateListActivity mList = mController.get();

		// Step one: the name is required.
		TMailListTest.clickButton(mList, 0, "添加");
		Intent mNew = shadowOf(mList).getNextStartedActivityForResult().intent;
		TPromoteTemplateEditActivity mEdit = Robolectric.buildActivity(TPromoteTemplateEditActivity.class, mNew).setup().get();
		// Step one needs a name, and pressing next without one shows this toast.
		TMailListTest.clickButton(mEdit, 0, "下一步");
		assertEquals("推广模板名称不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) mEdit.getWindow().getDecorView().findViewById(R.id.two_control_promote_template_edit_etName)).setText("Spring teas");
		((TextView) mEdit.getWindow().getDecorView().findViewById(R.id.two_control_promote_template_edit_etRemark)).setText("new leaves");
		TMailListTest.clickButton(mEdit, 0, "下一步");
		// The second next moves to step two, where the product list is.
		ShadowLooper.idleMainLooper();

		// Step two: a product from the selector (a group, then its product), one of its pictures.
		mEdit.getWindow().getDecorView().findViewById(R.id.two_control_promote_template_edit_etAdd).performClick();
		Intent mPick = shadowOf(mEdit).getNextStartedActivityForResult().intent;
		TProductSeletorActivity mSelector = Robolectric.buildActivity(TProductSeletorActivity.class, mPick).setup().get();
		// The selector has two lists: groups first, then the products of the clicked group.
		waitFor(() -> lists(mSelector).get(0).getAdapter().getCount() == 1);
		click(lists(mSelector).get(0), 0);
		waitFor(() -> lists(mSelector).get(1).getAdapter().getCount() == 1);
		click(lists(mSelector).get(1), 0);
		TMailListTest.clickButton(mSelector, 0, "添加");
		// The selector's result goes back to the editor as an OK answer to its request.
		shadowOf(mEdit).receiveResult(mPick, Activity.RESULT_OK, shadowOf(mSelector).getResultIntent());
		ShadowLooper.idleMainLooper();
		// The chosen product's name is shown on a Button in its row.
		Button mName = (Button) mEdit.getWindow().getDecorView().findViewById(R.id.two_control_promote_template_edit_list_item_txtName);
		assertEquals("Green tea", mName.getText().toString());
		// Its name opens the selector again in single mode, to replace it.
		mName.performClick();
		Intent mReplace = shadowOf(mEdit).getNextStartedActivityForResult().intent;
		// The replacing selector runs in single mode and gets the current product list, which has
		// one entry.
		assertTrue(mReplace.getBooleanExtra("SingleMode", false));
		assertEquals(1, ((List<?>) mReplace.getSerializableExtra("ProductList")).size());

		ViewGroup mPictures = (ViewGroup) mEdit.getWindow().getDecorView().findViewById(R.id.two_control_promote_template_edit_list_item_imgGroup);
		// The last child of the picture row is the add tile; the negative button of the dialog it
		// opens leads to the image selector.
		mPictures.getChildAt(mPictures.getChildCount() - 1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent mImages = shadowOf(mEdit).getNextStartedActivityForResult().intent;
		TProductImageSelectorActivity mImageSelector = Robolectric.buildActivity(TProductImageSelectorActivity.class, mImages).setup().get();
		ViewGroup mImageGroup = (ViewGroup) mImageSelector.getWindow().getDecorView().findViewById(R.id.two_control_product_image_selector_imgGroup);
		// The image selector shows the product's two pictures once loaded; the first one is
		// chosen.
		waitFor(() -> mImageGroup.getChildCount() == 2);
		mImageGroup.getChildAt(0).findViewById(R.id.two_control_product_image_selector_item_img).performClick();
		TMailListTest.clickButton(mImageSelector, 0, "添加");
		shadowOf(mEdit).receiveResult(mImages, Activity.RESULT_OK, shadowOf(mImageSelector).getResultIntent());
		ShadowLooper.idleMainLooper();
		// The product's row is built again: its picture, then the tile that adds one.
		assertEquals(2, ((ViewGroup) mEdit.getWindow().getDecorView().findViewById(R.id.two_control_promote_template_edit_list_item_imgGroup)).getChildCount());

		// Save is followed by a success alert; closing it with its negative button finishes the
		// editor.
		TMailListTest.clickButton(mEdit, 0, "保存");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "保存推广模板成功!".equals(TProductScreensTest.alert()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(mEdit.isFinishing());

		// Listed, viewed, pushed, deleted.
		shadowOf(mList).receiveResult(mNew, Activity.RESULT_OK, new Intent());
		ListView mRows = TMailListTest.rows(mList);
		waitFor(() -> TMailListTest.count(mRows) == 1);
		mRows.performItemClick(TMailListTest.row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		// Clicking the row opens the viewer for a result; the title must show the template's name.
		TPromoteTemplateViewActivity mView = Robolectric.buildActivity(TPromoteTemplateViewActivity.class,
				shadowOf(mList).getNextStartedActivityForResult().intent).setup().get();
		waitFor(() -> "Spring teas".equals(((TextView) mView.getWindow().getDecorView().findViewById(R.id.two_control_promote_template_view_txtTitle)).getText().toString()));

		// The push button inside the row opens the push screen.
		TMailListTest.row(mRows, 0).findViewById(R.id.two_control_promote_list_item_btnPush).performClick();
		TPromotePushActivity mPush = Robolectric.buildActivity(TPromotePushActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
		TContact mBuyer = new TContact();
		mBuyer.setName("Hugo");
		mBuyer.setEmail("hugo@example.com");
		// Hugo is added to the contacts before the selector opens, so its first list holds exactly
		// that one contact.
		TContactManager.instance().addContact(TContactManager.instance().getRootFolderPathByAccountPath(mAccount), mBuyer, new TError());
		((TextView) mPush.getWindow().getDecorView().findViewById(R.id.two_control_promote_push_etName)).setText("Spring offer");
		mPush.getWindow().getDecorView().findViewById(R.id.two_control_promote_push_btnAdd).performClick();
		Intent mContacts = shadowOf(mPush).getNextStartedActivityForResult().intent;
		assertEquals(TContactSelectorActivity.class.getName(), mContacts.getComponent().getClassName());
		TContactSelectorActivity mContactSelector = Robolectric.buildActivity(TContactSelectorActivity.class, mContacts).setup().get();
		// The selector's lists may not exist yet, so the size is checked before the first one is
		// read.
		waitFor(() -> lists(mContactSelector).size() > 0 && lists(mContactSelector).get(0).getAdapter().getCount() == 1);
		click(lists(mContactSelector).get(0), 0);
		TMailListTest.clickButton(mContactSelector, 0, mContactSelector.getString(R.string.two_append));
		shadowOf(mPush).receiveResult(mContacts, Activity.RESULT_OK, shadowOf(mContactSelector).getResultIntent());
		// Send is followed by a success alert with this exact text.
		TMailListTest.clickButton(mPush, 0, "发送");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "发送推广成功!".equals(TProductScreensTest.alert()));

		// A long press shows the rows' delete buttons.
		mRows.getOnItemLongClickListener().onItemLongClick(mRows, TMailListTest.row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		// The row's delete button, shown by the long press, asks for confirmation, and the
		// negative button confirms it; the test then waits for an empty list.
		TMailListTest.row(mRows, 0).findViewById(R.id.two_control_promote_list_item_btnDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> TMailListTest.count(mRows) == 0);
	}
}
