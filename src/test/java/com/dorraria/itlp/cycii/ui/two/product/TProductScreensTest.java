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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	static List<EditText> edits(Activity aScreen) {
		return TLogonTest.views(aScreen.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
	}

	public static ListView rows(Activity aScreen) {
		return TLogonTest.views(aScreen.getWindow().getDecorView(), PullToRefreshListView.class, new ArrayList<PullToRefreshListView>()).get(0).getRefreshableView();
	}

	/** A picture as the camera hands it back: a small bitmap in the "data" extra. */
	static Intent photo() {
		return new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
	}

	/** A picture picked in the gallery: a content address whose stream is a PNG. */
	static Intent galleryPicture(Activity aScreen, String aName) {
		Uri mUri = Uri.parse("content://media/picture/" + aName);
		ByteArrayOutputStream mPng = new ByteArrayOutputStream();
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, mPng);
		shadowOf(aScreen.getContentResolver()).registerInputStream(mUri, new ByteArrayInputStream(mPng.toByteArray()));
		return new Intent().setData(mUri);
	}

	private static void saveWith(Activity aScreen) {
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
		assertEquals("请输入产品组名称", alert());
		edits(mGroup).get(0).setText("Teas");
		saveWith(mGroup);
		waitFor(mGroup::isFinishing);
		mController.pause().resume();
		ListView mRows = rows(mList);
		waitFor(() -> TMailListTest.count(mRows) == 1);

		// Its products: a name is required; pictures come from the camera and the gallery.
		mRows.performItemClick(TMailListTest.row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		ShadowLooper.idleMainLooper();
		TMailListTest.clickButton(mList, R.drawable.two_activity_product_control_icon_product_add, null);
		TEditProductActivity mProduct = Robolectric.buildActivity(TEditProductActivity.class,
				shadowOf(mList).getNextStartedActivity()).setup().get();
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		saveWith(mProduct);
		assertEquals("请输入产品名称", alert());
		edits(mProduct).get(0).setText("Green tea");
		edits(mProduct).get(1).setText("GT-1");
		View mAddPicture = TLogonTest.views(mProduct.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).stream()
				.filter(aImage -> aImage.hasOnClickListeners()).reduce((a, b) -> b).get();
		mAddPicture.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent mCamera = shadowOf(mProduct).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, mCamera.getAction());
		shadowOf(mProduct).receiveResult(mCamera, Activity.RESULT_OK, photo());
		mAddPicture = TLogonTest.views(mProduct.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).stream()
				.filter(aImage -> aImage.hasOnClickListeners()).reduce((a, b) -> b).get();
		mAddPicture.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent mGallery = shadowOf(mProduct).getNextStartedActivityForResult().intent;
		shadowOf(mProduct).receiveResult(mGallery, Activity.RESULT_OK, galleryPicture(mProduct, "p1"));
		saveWith(mProduct);
		waitFor(mProduct::isFinishing);

		mController.pause().resume();
		ListView mProducts = rows(mList);
		waitFor(() -> TMailListTest.count(mProducts) == 1 && "Green tea".equals(
				((android.widget.TextView) TMailListTest.row(mProducts, 0).findViewById(R.id.text1)).getText().toString()));
		mProducts.performItemClick(TMailListTest.row(mProducts, 0), mProducts.getHeaderViewsCount(), 0);
		TViewProductActivity mView = Robolectric.buildActivity(TViewProductActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
		android.view.ViewGroup mPictures = (android.view.ViewGroup) mView.getWindow().getDecorView().findViewById(R.id.order1);
		waitFor(() -> mPictures.getChildCount() == 2);
		mPictures.getChildAt(0).performClick();
		assertEquals(TPreviewImageActivity.class.getName(), shadowOf(mView).getNextStartedActivity().getComponent().getClassName());

		// A long press (a finger down on the row first), the product checked, then the delete button.
		long mNow = android.os.SystemClock.uptimeMillis();
		mProducts.dispatchTouchEvent(android.view.MotionEvent.obtain(mNow, mNow, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
		mProducts.dispatchTouchEvent(android.view.MotionEvent.obtain(mNow, mNow + 600, android.view.MotionEvent.ACTION_CANCEL, 20, 20, 0));
		mProducts.getOnItemLongClickListener().onItemLongClick(mProducts, TMailListTest.row(mProducts, 0), mProducts.getHeaderViewsCount(), 0);
		mProducts.performItemClick(TMailListTest.row(mProducts, 0), mProducts.getHeaderViewsCount(), 0);
		TMailListTest.clickButton(mList, R.drawable.two_activity_product_control_icon_product_delete, null);
		waitFor(() -> TMailListTest.count(mProducts) == 0);

		// A save the server can't take is reported and the editor stays.
		TEditProductGroupActivity mFailing = Robolectric.buildActivity(TEditProductGroupActivity.class,
				TEditProductGroupActivity.newIntent(mList,
				com.dorraria.itlp.cycii.business.TBusiness.productManager().getRootFolderPathByAccountPath(TUiUtils.defaultAccountPath(null)))).setup().get();
		edits(mFailing).get(0).setText("Coffees");
		FServer.stop();
		try {
			saveWith(mFailing);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && alert().startsWith("保存失败"));
			assertTrue(!mFailing.isFinishing());
		} finally {
			startDefaultServer();
		}
	}
}
