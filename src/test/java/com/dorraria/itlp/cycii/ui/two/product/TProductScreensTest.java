/*
 * Walks the product screens under Robolectric: a product group and a product are created with
 * validation, pictures come from a camera result and gallery results, one is deleted in the
 * preview, then the product is viewed and deleted and the group renamed and deleted. A final save
 * is made with the server stopped. The static helpers build results and act on screens: photo and
 * galleryPicture make the camera and gallery answers, answer delivers a result while the screen is
 * stopped, checkFirstInEditMode enters multi-select on a list, and alert reads the latest dialog
 * text. Screens the list starts are built by the test from the recorded Intents.
 */
package com.dorraria.itlp.cycii.ui.two.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.mail.TMailListTest;
import com.dorraria.itlp.cycii.ui.two.common.pub.TPreviewImageActivity;
import com.dorraria.itlp.cycii.ui.two.product.editgroup.TEditProductGroupActivity;
import com.dorraria.itlp.cycii.ui.two.product.editproduct.TEditProductActivity;
import com.dorraria.itlp.cycii.ui.two.product.list.TProductListActivity;
import com.dorraria.itlp.cycii.ui.two.product.viewproduct.TViewProductActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TProductScreensTest extends TCentreServerTestBase {

	public static String alert() {
		// String.valueOf turns a null message into "null" instead of throwing, so waitFor
		// conditions using it stay false until the dialog has text.
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	static List<EditText> edits(Activity aScreen) {
		// Fields come in the window's search order, so tests reach name and code by index 0 and 1.
		return TLogonTest.views(aScreen.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
	}

	/** A picture as the camera hands it back: a small bitmap in the "data" extra. */
	static Intent photo() {
		// A 40 by 30 bitmap in the "data" extra is the thumbnail form a camera capture result
		// carries.
		return new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
	}

	/** A picture picked in the gallery: a content address whose stream is a PNG. */
	static Intent galleryPicture(Activity aScreen, String aName) {
		// Each name gives its own Uri, so several pictures can be registered at once; the content
		// is a 60 by 40 PNG.
		Uri mUri = Uri.parse("content://media/picture/" + aName);
		ByteArrayOutputStream mPng = new ByteArrayOutputStream();
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, mPng);
		// Registering the stream makes the content resolver hand these bytes back when the screen
		// opens this Uri.
		shadowOf(aScreen.getContentResolver()).registerInputStream(mUri, new ByteArrayInputStream(mPng.toByteArray()));
		return new Intent().setData(mUri);
	}

	/** The screen answers another one: it goes to the background, gets the result, comes back. */
	static <T extends Activity> void answer(ActivityController<T> aScreen, Intent aRequest, Intent aResult) {
		// The screen is paused, its state saved and then stopped before the result arrives, and
		// restarted and resumed after, which is the order a screen goes through when another
		// screen returns to it.
		aScreen.pause().saveInstanceState(new android.os.Bundle()).stop();
		shadowOf(aScreen.get()).receiveResult(aRequest, Activity.RESULT_OK, aResult);
		aScreen.restart().resume();
	}

	/** A long press on the first row (a finger down on it first) for edit mode, then the row checked. */
	public static void checkFirstInEditMode(ListView aRows) {
		long mNow = android.os.SystemClock.uptimeMillis();
		// A finger down and then a cancel at (20, 20) leave the list's touch state as a real press
		// would, without any click firing.
		aRows.dispatchTouchEvent(android.view.MotionEvent.obtain(mNow, mNow, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
		aRows.dispatchTouchEvent(android.view.MotionEvent.obtain(mNow, mNow + 600, android.view.MotionEvent.ACTION_CANCEL, 20, 20, 0));
		// Positions are offset by the header count so they point at the first data row; the long
		// press enters edit mode, and the item click then checks that row.
		aRows.getOnItemLongClickListener().onItemLongClick(aRows, TMailListTest.row(aRows, 0), aRows.getHeaderViewsCount(), 0);
		aRows.performItemClick(TMailListTest.row(aRows, 0), aRows.getHeaderViewsCount(), 0);
	}

	private static void saveWith(Activity aScreen) {
		// Clicks the button whose label is exactly this text.
		TMailListTest.clickButton(aScreen, 0, "保存");
	}

	@Test
	public void groupsAndProductsAreAddedViewedAndDeleted() throws Exception {
		TLogonTest.logOn(null, "fay@example.com", "pw");
		ActivityController<TProductListActivity> mController = Robolectric.buildActivity(TProductListActivity.class,
				TProductListActivity.newIntent(RuntimeEnvironment.getApplication(), TUiUtils.defaultAccountPath(null))).setup();
		TProductListActivity mList = mController.get();

		// A group: its name is required.
		TMailListTest.clickButton(mList, R.drawable.two_activity_product_control_icon_group_add, null);
		TEditProductGroupActivity mGroup = Robolectric.buildActivity(TEditProductGroupActivity.class,
				shadowOf(mList).getNextStartedActivity()).setup().get();
		saveWith(mGroup);
		// Saving with an empty name must show an alert with exactly this text.
		assertEquals("请输入产品组名称", alert());
		edits(mGroup).get(0).setText("Teas");
		saveWith(mGroup);
		waitFor(mGroup::isFinishing);
		// Pausing and resuming the list screen lets it refresh after the editor has finished.
		mController.pause().resume();
		ListView mRows = TMailListTest.rows(mList);
		waitFor(() -> TMailListTest.count(mRows) == 1);

		// Its products: a name is required; pictures come from the camera and the gallery.
		mRows.performItemClick(TMailListTest.row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		ShadowLooper.idleMainLooper();
		TMailListTest.clickButton(mList, R.drawable.two_activity_product_control_icon_product_add, null);
		ActivityController<TEditProductActivity> mProductController = Robolectric.buildActivity(TEditProductActivity.class,
				shadowOf(mList).getNextStartedActivity()).setup();
		TEditProductActivity mProduct = mProductController.get();
		// The test waits until no progress dialog is showing, so the alert read after saving is
		// the validation one.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		saveWith(mProduct);
		assertEquals("请输入产品名称", alert());
		edits(mProduct).get(0).setText("Green tea");
		edits(mProduct).get(1).setText("GT-1");
		// The add-picture tile is taken as the last clickable ImageView; it is looked up again
		// after each result because the picture row is rebuilt.
		View mAddPicture = TLogonTest.views(mProduct.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).stream()
				.filter(aImage -> aImage.hasOnClickListeners()).reduce((a, b) -> b).get();
		mAddPicture.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent mCamera = shadowOf(mProduct).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, mCamera.getAction());
		answer(mProductController, mCamera, photo());
		mAddPicture = TLogonTest.views(mProduct.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).stream()
				.filter(aImage -> aImage.hasOnClickListeners()).reduce((a, b) -> b).get();
		mAddPicture.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent mGallery = shadowOf(mProduct).getNextStartedActivityForResult().intent;
		answer(mProductController, mGallery, galleryPicture(mProduct, "p1"));
		// A third picture, previewed and deleted there.
		answer(mProductController, mGallery, galleryPicture(mProduct, "p2"));
		android.view.ViewGroup mAdded = (android.view.ViewGroup) mProduct.getWindow().getDecorView().findViewById(R.id.order1);
		// One camera and two gallery pictures plus the add tile make 4 children, so child 2 is the
		// third picture.
		assertEquals(4, mAdded.getChildCount());
		mAdded.getChildAt(2).performClick();
		Intent mPreview = shadowOf(mProduct).getNextStartedActivityForResult().intent;
		TPreviewImageActivity mPreviewScreen = Robolectric.buildActivity(TPreviewImageActivity.class, mPreview).setup().get();
		TMailListTest.clickButton(mPreviewScreen, 0, "删除");
		ShadowLooper.idleMainLooper();
		// The deletion may or may not ask for confirmation; if an alert is showing, its positive
		// button is pressed.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		answer(mProductController, mPreview, shadowOf(mPreviewScreen).getResultIntent());
		// After the deletion, 2 pictures and the add tile leave 3 children.
		assertEquals(3, ((android.view.ViewGroup) mProduct.getWindow().getDecorView().findViewById(R.id.order1)).getChildCount());
		saveWith(mProduct);
		waitFor(mProduct::isFinishing);

		mController.pause().resume();
		ListView mProducts = TMailListTest.rows(mList);
		// The row must exist and carry the saved name before it is opened.
		waitFor(() -> TMailListTest.count(mProducts) == 1 && "Green tea".equals(
				((android.widget.TextView) TMailListTest.row(mProducts, 0).findViewById(R.id.text1)).getText().toString()));
		mProducts.performItemClick(TMailListTest.row(mProducts, 0), mProducts.getHeaderViewsCount(), 0);
		TViewProductActivity mView = Robolectric.buildActivity(TViewProductActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
		android.view.ViewGroup mPictures = (android.view.ViewGroup) mView.getWindow().getDecorView().findViewById(R.id.order1);
		// The viewer shows just the two pictures, with no add tile.
		waitFor(() -> mPictures.getChildCount() == 2);
		mPictures.getChildAt(0).performClick();
		assertEquals(TPreviewImageActivity.class.getName(), shadowOf(mView).getNextStartedActivity().getComponent().getClassName());

		// A long press, the product checked, then the delete button.
		checkFirstInEditMode(mProducts);
		// The product-delete button acts on the checked row.
		TMailListTest.clickButton(mList, R.drawable.two_activity_product_control_icon_product_delete, null);
		waitFor(() -> TMailListTest.count(mProducts) == 0);

		// The group is renamed from its product list, then deleted from the group list.
		TMailListTest.clickButton(mList, 0, "编辑");
		TEditProductGroupActivity mRename = Robolectric.buildActivity(TEditProductGroupActivity.class,
				shadowOf(mList).getNextStartedActivity()).setup().get();
		// The editor loads the group's current name before it is changed.
		waitFor(() -> "Teas".equals(edits(mRename).get(0).getText().toString()));
		edits(mRename).get(0).setText("Fine teas");
		saveWith(mRename);
		waitFor(mRename::isFinishing);
		// Back leaves the product list for the group list on the same screen.
		mList.onBackPressed();
		mController.pause().resume();
		ListView mGroups = TMailListTest.rows(mList);
		waitFor(() -> TMailListTest.count(mGroups) == 1 && "Fine teas".equals(
				((android.widget.TextView) TMailListTest.row(mGroups, 0).findViewById(R.id.text1)).getText().toString()));
		checkFirstInEditMode(mGroups);
		TMailListTest.clickButton(mList, R.drawable.two_activity_product_control_icon_group_delete, null);
		waitFor(() -> TMailListTest.count(mGroups) == 0);

		// A save the server can't take is reported and the editor stays.
		TEditProductGroupActivity mFailing = Robolectric.buildActivity(TEditProductGroupActivity.class,
				TEditProductGroupActivity.newIntent(mList,
				com.dorraria.itlp.cycii.business.TBusiness.productManager().getRootFolderPathByAccountPath(TUiUtils.defaultAccountPath(null)))).setup().get();
		edits(mFailing).get(0).setText("Coffees");
		// With the server stopped, the save cannot reach it; the finally block starts the default
		// server again so later tests have one.
		FServer.stop();
		try {
			saveWith(mFailing);
			// The failure alert must start with this prefix, and the editor must stay open.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && alert().startsWith("保存失败"));
			assertTrue(!mFailing.isFinishing());
		} finally {
			startDefaultServer();
		}
	}
}
