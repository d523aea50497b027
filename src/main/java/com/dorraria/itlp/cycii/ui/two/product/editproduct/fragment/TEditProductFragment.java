/*
 * Builds and drives the form for adding or editing one product: group name, name, model and up to
 * six pictures. Form values live in the shared TUiData. ui_updateAll copies them into the
 * controls, and ctrl_updateUiData copies typed text back before state is saved and before the
 * product is saved. Pictures come from the camera or the gallery, are written to temporary JPEG
 * files and are listed by absolute path. When editing, existing images are fetched once in the
 * background, and saving runs as a progress task that finishes the activity on success.
 */
package com.dorraria.itlp.cycii.ui.two.product.editproduct.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyFragment;
import com.dorraria.itlp.cycii.ui.two.common.coat.TBorderCoat;
import com.dorraria.itlp.cycii.ui.two.common.coat.TInfoButtonCoat;
import com.dorraria.itlp.cycii.ui.two.common.coat.TInfoTextCoat;
import com.dorraria.itlp.cycii.ui.two.common.coat.TInputTextCoat;
import com.dorraria.itlp.cycii.ui.two.common.pub.TPreviewImageActivity;
import com.dorraria.itlp.cycii.ui.two.product.control.scrollliner.TAddPictureCoats;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class TEditProductFragment extends TModifyFragment<IEditProductActivity, IEditProductActivity.TUiData> {

	private TInfoTextCoat FCtlGroupName;
	private TInputTextCoat FCtlName;
	private TInputTextCoat FCtlModel;
	private TInfoButtonCoat FCtlSelectPicture;
	private TAddPictureCoats FCtlPictures;
	/**
	 * One save handler, handed to the activity on every ui_updateAll.
	 */
	private TIosButton.IOnClickListener FSaveOnClickListener;

	@Override
	protected void onInitField() {
		FSaveOnClickListener = new TIosButton.IOnClickListener() {
			@Override
			public void onClick(TIosButton sender) {
				ctrl_save();
			}
		};
	}

	@Override
	protected void onCreateChildView() {
		setPadding(10, 10, 10, 10);
		Context context = getActivity();
		FCtlGroupName = new TInfoTextCoat(context, linearLayout(), TBorderCoat.TBorder.Top, "组名", "");
		FCtlName = new TInputTextCoat(context, linearLayout(), TBorderCoat.TBorder.Middle, "产品名", "产品名称");
		FCtlModel = new TInputTextCoat(context, linearLayout(), TBorderCoat.TBorder.Middle, "型号", "该产品的型号标示");
		FCtlSelectPicture = new TInfoButtonCoat(context, linearLayout(), TBorderCoat.TBorder.Middle, "图片", "（单个产品最多上传 6 张图片）");
		FCtlPictures = new TAddPictureCoats(context, linearLayout(), TBorderCoat.TBorder.Bottom);

		FCtlSelectPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrl_choicePicture();
			}
		});
		FCtlPictures.setOnPictureClickListener(new TAddPictureCoats.IOnPictureClickListener() {
			@Override
			public void onClick(String imageFile) {
				// A null file comes from the add slot that ui_updateAll appends. Any other value
				// is an existing picture, which is opened for preview.
				if (imageFile == null) {
					ctrl_choicePicture();
				} else {
					ctrl_prewviewPicture(imageFile);
				}
			}
		});
		addViewCoat(FCtlGroupName);
		addViewCoat(FCtlName);
		addViewCoat(FCtlModel);
		addViewCoat(FCtlSelectPicture);
		addViewCoat(FCtlPictures);
	}

	@Override
	protected void onUpdateChildView() {
		ui_updateAll();
		// SnapshootOk stays false until the first fetch completes and is kept in saved state, so
		// the fetch is not repeated after a restore.
		if (!uiData().SnapshootOk) {
			backgroundRefreshPictures();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1 || requestCode == 2) {
				if (data != null) {
					Bitmap image;
					// A result with a content URI is decoded through the content resolver. Without
					// a URI, the bitmap is read from the "data" extra instead.
					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {
						try {
							image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mImageCaptureUri);
							if (image == null) {
								toastMessage("获取照片失败");
								return;
							}
						} catch (Throwable e) {
							toastMessage("获取照片失败");
							Log.d("dddd 1", e.toString());
							return;
						}
					} else {
						try {
							Bundle extras = data.getExtras();
							if (extras == null) {
								toastMessage("获取照片失败");
								return;
							}
							image = extras.getParcelable("data");
							if (image == null) {
								toastMessage("获取照片失败");
								return;
							}
						} catch (Throwable e) {
							Log.d("dddd 2", e.toString());
							return;
						}
					}
					// The bitmap is stored as a quality-100 JPEG temp file and only its path is
					// kept, so Bitmaps stays a plain string list that fits in a Bundle.
					File file = TBusiness.databaseManager().tempFile(".jpg");
					if (file == null) {
						toastMessage("获取照片失败");
					} else {
						try {
							FileOutputStream out = new FileOutputStream(file);
							try {
								image.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
							} finally {
								out.close();
							}
						} catch (Throwable e) {
							toastMessage("获取照片失败");
							return;
						}
						image.recycle();
						uiData().Bitmaps.add(file.getAbsolutePath());
					}
				}
			} else if (requestCode == 3) {
				// The preview screen reports whether deletion was chosen and which file it applies
				// to.
				boolean mCanDelete = data.getBooleanExtra("Delete", false);
				if (mCanDelete) {
					String imgeFile = data.getStringExtra("ImageFile");
					if (imgeFile != null) {
						// The view is redrawn only when the path was actually in the list.
						boolean ret = uiData().Bitmaps.remove(imgeFile);
						if (ret) {
							ui_updateAll();
						}
					}
				}
			}
		}
	}

	/**
	 * Only an existing product (non-null Path) has images to fetch. executing collects local file
	 * paths into its own list, and completion then installs them into TUiData.
	 */
	protected void backgroundRefreshPictures() {
		final TResPath path = uiData().Path;
		if (path != null) {
			TUiUtils.progressHudInBackground(getActivity(), "刷新中", null, false, null, new IProgress() {

				private TError FError = new TError();
				private ArrayList<String> mBitmapList = new ArrayList<String>();

				@Override
				public void executing(Handler uiHandler) {
					TProduct product = TBusiness.productManager().getLocalProduct(path);
					// If the product is not cached, one prefetch is tried. If it is still missing,
					// the list stays empty and completion clears Bitmaps.
					if (product == null) {
						TBusiness.productManager().prefetchLocalProduct(path, FError);
						product = TBusiness.productManager().getLocalProduct(path);
						if (product == null) {
							return;
						}
					}
					int imageCount = product.Files.size();
					for (int i = 0; i < imageCount; i += 1) {
						File imageFile = TBusiness.productManager().getProductImageFile(product, i, FError);
						// A null file without an error is skipped and the loop goes on. A null
						// file with an error stops the loop, keeping the images found so far; for
						// example, a failure at index 2 keeps images 0 and 1.
						if (imageFile == null && TError.hasError(FError)) {
							break;
						}
						if (imageFile != null) {
							mBitmapList.add(imageFile.getAbsolutePath());
						}
					}
				}

				@Override
				public void completion() {
					if (TError.hasError(FError)) {
						alertFailMessage("刷新时发生错误：" + TUiUtils.goodStringOfError(getActivity(), FError, 2));
					}
					// The results replace the list even after an error, and SnapshootOk is set so
					// the fetch is not started again.
					uiData().Bitmaps.clear();
					uiData().Bitmaps.addAll(mBitmapList);
					uiData().SnapshootOk = true;
					ui_updateAll();
				}
			});
		}
	}

	private void ctrl_updateUiData() {
		uiData().Name = FCtlName.getInput();
		uiData().Model = FCtlModel.getInput();
	}

	@Override
	protected void saveModelState(Bundle outState) {
		// Copies typed text into TUiData so it holds the current edits when state is saved.
		ctrl_updateUiData();
	}

	private void ui_updateAll() {
		if (uiData().Path == null) {
			activity().setActivityTitle("添加产品");
		} else {
			activity().setActivityTitle("编辑产品");
		}
		FCtlGroupName.setMessage(uiData().GroupName);
		FCtlName.setInput(uiData().Name);
		FCtlModel.setInput(uiData().Model);

		FCtlPictures.clearAndAddPictures(uiData().Bitmaps);
		// Six is the same limit that ctrl_choicePicture checks. Below it an add slot is shown; for
		// example, with 5 pictures there are 6 slots, the last reporting null when clicked.
		if (uiData().Bitmaps.size() < 6) {
			FCtlPictures.addAddButton();
		}
		activity().setActivitySaveButton(FSaveOnClickListener);
	}

	private void ctrl_save() {
		ctrl_updateUiData();
		if (ctrl_checkInput()) {
			// Both paths and the new product are captured when the task object is created, before
			// executing runs.
			TUiUtils.progressHudInBackground(getActivity(), null, "请稍候...", true, null, new IProgress() {
				private boolean FRet;
				private TError FError;
				private TResPath FGroupPath = uiData().GroupPath;
				private TResPath FPath = uiData().Path;
				private TProduct FProduct = uiData().makeProduct();

				@Override
				public void executing(Handler uiHandler) {
					FError = new TError();
					TResPath path = FPath;
					// With no product path the product is saved under its group path; otherwise
					// the existing product path is used.
					if (path == null) {
						path = FGroupPath;
					}
					FRet = TBusiness.productManager().saveProduct(path, FProduct, FError);
				}

				@Override
				public void completion() {
					if (!FRet) {
						alertFailMessage("保存失败！（%s）", TUiUtils.goodStringOfError(getActivity(), FError, 2));
					} else {
						activity().finishActivity();
					}
				}
			});
		}
	}

	/**
	 * Name is the only required field; model and pictures may be empty.
	 */
	private boolean ctrl_checkInput() {
		boolean ok = true;
		if (TBizUtils.isEmptyString(uiData().Name)) {
			ok = false;
			alertFailMessage("请输入产品名称");
		}
		return ok;
	}

	private void ctrl_choicePicture() {
		if (uiData().Bitmaps.size() >= 6) {
			toastMessage("最多添加6张图片");
		} else {
			// The soft keyboard is hidden before the picker dialog appears.
			activity().activityHideSoftInput();
			new AlertDialog.Builder(getActivity())
					.setTitle("添加图片")
					.setNegativeButton("取消", null)
					.setNeutralButton("拍照", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent, 1);
							} catch (Exception e) {
								toastMessage("无法拍照");
							}
						}
					})
					.setPositiveButton("图库", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, 2);
							} catch (Exception e) {
								toastMessage("无法访问图库");
							}
						}
					})
					.create()
					.show();
		}
	}

	private void ctrl_prewviewPicture(String imageFile) {
		Intent intent = TPreviewImageActivity.newIntent(getActivity(), imageFile, true);
		startActivityForResult(intent, 3);
	}

	/**
	 * The fragment reads everything from the activity's TUiData, so it takes no arguments.
	 */
	public static TEditProductFragment newInstance() {
		TEditProductFragment fragment = new TEditProductFragment();
		return fragment;
	}

}
