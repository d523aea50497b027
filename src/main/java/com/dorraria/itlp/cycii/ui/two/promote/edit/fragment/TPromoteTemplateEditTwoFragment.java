/*
 * Edits the product list of the promote template owned by the parent TPromoteTemplateEditActivity:
 * each product is shown as a row with up to three image thumbnails, and the user can add or
 * replace products, attach images and save the template. Every picker (product selector, image
 * selector, camera, gallery, preview) is started with startActivityForResult, and onActivityResult
 * dispatches on the request code to a handler that changes the template's ProductList or a
 * product's Files and then refreshes the adapter. FCurrentGetPhotoProductId records which product
 * a pending single pick, photo or preview belongs to; it is set before launch, persisted across
 * recreation, and read then cleared by the handler. Saving runs in the background through
 * TPromoteManager.
 */
package com.dorraria.itlp.cycii.ui.two.promote.edit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.URLUtil;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.product.TProductManager;
import com.dorraria.itlp.cycii.business.promote.TPromoteManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.controls.layout.TOrderLayout;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.common.pub.TPreviewImageActivity;
import com.dorraria.itlp.cycii.ui.two.contact.controls.TVariableListView;
import com.dorraria.itlp.cycii.ui.two.product.list.seletor.TProductImageSelectorActivity;
import com.dorraria.itlp.cycii.ui.two.product.list.seletor.TProductSeletorActivity;
import com.dorraria.itlp.cycii.ui.two.promote.edit.TPromoteTemplateEditActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TPromoteTemplateEditTwoFragment extends TFragmentBase {
    private TVariableListView listView;
    private TVariableListView.TVariableListViewAdapter<TProduct> mVariableListViewAdapter;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct or results would be routed to the wrong handler.
     */
    private final int VIEW_PRODUCTSELETOR = 0;
    private final int VIEW_PRODUCTIMAGESELETOR = 1;
    private final int VIEW_PRODUCTSELETOR_SINGLEMODE = 2;
    private final int VIEW_PRIVIEW_PICTURE = 101;
    private final int VIEW_TAKE_PHOTO = 102;
    private final int VIEW_PHOTO_LIBRARY = 103;
    /**
     * Id of the product a pending single-mode pick, camera, gallery or preview result belongs to;
     * handlers read it and set it to null, and onSaveInstanceState keeps it if the fragment is
     * recreated while the other activity is in front.
     */
    private String FCurrentGetPhotoProductId;
    /**
     * Assigned near the end of onCreateView; the click listeners built before that only use it
     * when they fire later.
     */
    private TPromoteTemplateEditActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the pending product id written by onSaveInstanceState, so a photo result
        // arriving after recreation still finds its product.
        if (savedInstanceState != null) {
            FCurrentGetPhotoProductId = savedInstanceState.getString("CurrentGetPhotoProductId");
        }
        View view = inflater.inflate(R.layout.two_control_promote_template_edit_two, container, false);
        Button btnAdd = (Button) view.findViewById(R.id.two_control_promote_template_edit_etAdd);
        listView = (TVariableListView) view.findViewById(R.id.two_control_promote_template_edit_listview);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TResPath p = TProductManager.instance().getRootFolderPathByAccountPath(getResPath());
                Intent intent = TProductSeletorActivity.newIntent(getActivity(), TProductSeletorActivity.class, p);
                // The current selection is passed in so the selector starts from it; the returned
                // list replaces the selection in onActivityResult_ProductSeletor.
                intent.putExtra("ProductList", (Serializable) parentActivity.getPromoteTemplate().ProductList);
                startActivityForResult(intent, VIEW_PRODUCTSELETOR);

            }
        });

        // 右上角保存按钮
        getAttachActivity().setActivityRightButton(new TIosButton("保存", false, new TIosButton.IOnClickListener() {
            @Override
            public void onClick(TIosButton aSender) {
                savePromoteTemplate();
            }
        }));

        // Rows are fully custom views, so getItemText returns an empty string and the text is not
        // used for display.
        mVariableListViewAdapter = new TVariableListView.TVariableListViewAdapter<TProduct>(getActivity(), new TVariableListView.IVariableCustomViewAdapter<TProduct>() {
            @Override
            public String getItemText(TProduct aT) {
                return "";
            }

            @Override
            public View getCustomView(int aPosition, TProduct aObj, View aConvertView, ViewGroup aParent) {
                // A new row view is inflated on every call and aConvertView is ignored, so each
                // bind gets fresh listeners and tags.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final TProduct obj = aObj;
                View aView = inflater.inflate(R.layout.two_control_promote_template_edit_list_item, aParent, false);

                // 描述
                TextView titleView = (TextView) aView.findViewById(R.id.two_control_promote_template_edit_list_item_txttag);
                // Labels are 1-based: position 0 shows the label with 1 appended.
                titleView.setText("产品" + String.valueOf(aPosition + 1));
                // 产品名称
                Button btnAdd = (Button) aView.findViewById(R.id.two_control_promote_template_edit_list_item_txtName);
                btnAdd.setText(aObj.Name);
                // The tag is the product id plus "btnAdd" (for id "P7" it is "P7btnAdd");
                // onActivityResult_ProductSeletor_SingleMode uses it with findViewWithTag to
                // update this button after the id changes.
                btnAdd.setTag(obj.ProductId + "btnAdd");
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TResPath p = TProductManager.instance().getRootFolderPathByAccountPath(getResPath());
                        // Remembers which row is being replaced; the selector opens in single mode
                        // holding only this product.
                        FCurrentGetPhotoProductId = obj.ProductId;
                        List<TProduct> plist = new ArrayList<TProduct>();
                        plist.add(obj);
                        Intent intent = TProductSeletorActivity.newIntent(getActivity(), TProductSeletorActivity.class, p);
                        intent.putExtra("ProductList", (Serializable) plist);
                        intent.putExtra("SingleMode", true);
                        startActivityForResult(intent, VIEW_PRODUCTSELETOR_SINGLEMODE);
                    }
                });
                // 产品图片
                TOrderLayout mImageAddGroup = (TOrderLayout) aView.findViewById(R.id.two_control_promote_template_edit_list_item_imgGroup);
                // The product is stored on the image group so FPictureOnClickListener can reach it
                // through the clicked image's parent.
                mImageAddGroup.setTag(aObj);
                mImageAddGroup.removeAllViews();
                int i = 0;
                for (TProduct.TFile mFile : obj.Files) {

                    // The counter is incremented before the test, so at most three thumbnails are
                    // built: the fourth file makes i equal 4 and ends the loop.
                    if (++i > 3) {
                        break;
                    }
                    ImageView mImageView = (ImageView) inflater.inflate(R.layout.two_activity_promote_control_cost_add_pictures_item, mImageAddGroup, false);
                    mImageAddGroup.addView(mImageView);
                    // A non-null tag holding the file URL marks a real image;
                    // FPictureOnClickListener opens the preview for it.
                    mImageView.setTag(mFile.Url);
                    // Network URLs load asynchronously at 85 by 85; anything else is treated as a
                    // local path and decoded synchronously at 67dp square.
                    if (URLUtil.isNetworkUrl(mFile.Url)) {
                        TUiUtils.asynSetImageViewThumbnailByUrl(mImageView, mFile.Url, 85, 85);
                    } else {
                        int mW = TUiUtils.dpToPx(getActivity(), 67);
                        int mH = TUiUtils.dpToPx(getActivity(), 67);
                        Bitmap mBmp = TUiUtils.getThumbnail(mFile.Url, mW, mH);
                        mImageView.setImageBitmap(mBmp);
                    }
                    mImageView.setOnClickListener(FPictureOnClickListener);
                }
                // An add placeholder appears only while fewer than three images are shown; its
                // null tag is what makes the click listener offer the add dialog.
                if (mImageAddGroup.getChildCount() < 3) {
                    ImageView mImageView = (ImageView) inflater.inflate(R.layout.two_activity_promote_control_cost_add_pictures_item, mImageAddGroup, false);
                    mImageAddGroup.addView(mImageView);
                    mImageView.setImageResource(R.drawable.two_activity_product_control_add_pictures);
                    mImageView.setTag(null);
                    mImageView.setOnClickListener(FPictureOnClickListener);
                }
                return aView;
            }
        });
        mVariableListViewAdapter.setOnDeleteClickListener(new TVariableListView.IOnDeleteClickListener<TProduct>() {
            @Override
            public void onDeleteClick(TProduct aT) {
                // Removes the same object from the template's list so the saved template matches
                // the rows.
                parentActivity.getPromoteTemplate().ProductList.remove(aT);
            }
        });
        // Obtained here, before the adapter is seeded from the template's product list.
        parentActivity = (TPromoteTemplateEditActivity) this.getActivity();
        parentActivity.setTitle();
        mVariableListViewAdapter.addAll(parentActivity.getPromoteTemplate().ProductList);
        listView.setCustomAdapter(mVariableListViewAdapter);
        mVariableListViewAdapter.notifyDataSetChanged();
        return view;
    }


    /**
     * Calls addPromoteTemplate off the UI thread under a progress indicator; completion receives
     * its Boolean result and any TError filled in along the way.
     */
    private void savePromoteTemplate() {
        TUiUtilsEx.progressHudInBackground(getActivity(), "正在保存推广模板信息", new TUiUtilsEx.IProgressEx<Boolean>() {

            @Override
            public Boolean executing(TError FError) {
                return TPromoteManager.instance().addPromoteTemplate(getResPath(), parentActivity.getPromoteTemplate(), FError);
            }

            @Override
            public void completion(Boolean result, TError error) {

                // A null result is handled like false and takes the failure branch.
                if (result != null && result) {
                    // 保存成功
                    new AlertDialog.Builder(getActivity())
                            .setTitle("完成")
                            .setMessage("保存推广模板成功!")
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface,
                                                            int i) {
                                            // The activity is saved and closed only after the user
                                            // dismisses the success dialog.
                                            getAttachActivity().saveAndCloseActivity();
                                        }
                                    }
                            )
                            .create().show();

                } else {
                    // On failure the error is shown and the screen stays open so the user can
                    // retry.
                    TUiUtilsEx.toastMessage(getActivity(), "保存推广模板信息失败：", error);
                    return;
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored entirely, so a pending product id stays set until the next
        // launch overwrites it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VIEW_PRODUCTSELETOR) {
                onActivityResult_ProductSeletor(requestCode, resultCode, data);
            } else if (requestCode == VIEW_PRODUCTIMAGESELETOR) {
                onActivityResult_ProductImageSeletor(requestCode, resultCode, data);
            } else if (requestCode == VIEW_PRODUCTSELETOR_SINGLEMODE) {
                onActivityResult_ProductSeletor_SingleMode(requestCode, resultCode, data);
            } else if (requestCode == VIEW_PRIVIEW_PICTURE) {
                onActivityResult_PreviewPhoto(requestCode, resultCode, data);
            } else if (requestCode == VIEW_PHOTO_LIBRARY || requestCode == VIEW_TAKE_PHOTO) {
                onActivityResult_GetPhoto(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        aOutState.putString("CurrentGetPhotoProductId", FCurrentGetPhotoProductId);
    }

    /*保存图片列表*/
    private void onActivityResult_ProductImageSeletor(int aRequestCode, int aResultCode, Intent data) {
        // The selector returns the product id and the chosen URLs; the product's Files are
        // replaced wholesale in the order of SelectedList.
        TProductImageSelectorActivity.TImageSelectorArgs args = (TProductImageSelectorActivity.TImageSelectorArgs) data.getExtras().getSerializable("ImageSelectorArgs");
        // 所有选中图片
        TProduct aObj = getProductFromPromoteTemplate(args.ProductId);
        aObj.Files.clear();
        for (String url : args.SelectedList) {
            TProduct.TFile file = new TProduct.TFile();
            file.Name = "";
            file.Url = url;
            aObj.Files.add(file);
        }
        mVariableListViewAdapter.notifyDataSetChanged();
    }

    /*保存产品列表*/
    private void onActivityResult_ProductSeletor(int aRequestCode, int aResultCode, Intent data) {
        // The selector returns the complete chosen list, not just the changes.
        List<TProduct> mSentedProductList = (List<TProduct>) data.getExtras().getSerializable("ProductList");

        // 本地数据转换为字典表
        Map<String, TProduct> mSentedDic = new HashMap<String, TProduct>();
        for (TProduct mTProduct : mSentedProductList) {
            // todo:产品图片未选择
            mTProduct.Files.clear();
            mSentedDic.put(mTProduct.ProductId, mTProduct);
        }
        // 移除不存在的本地已选产品
        for (int i = parentActivity.getPromoteTemplate().ProductList.size() - 1; i >= 0; --i) {
            TProduct mTProduct = parentActivity.getPromoteTemplate().ProductList.get(i);
            if (!mSentedDic.containsKey(mTProduct.ProductId)) {
                parentActivity.getPromoteTemplate().ProductList.remove(i);
            } else {
                mSentedDic.remove(mTProduct.ProductId);
            }
        }

        // 添加新选
        parentActivity.getPromoteTemplate().ProductList.addAll(mSentedDic.values());

        // The adapter is rebuilt from the template's list because rows were both removed and
        // added.
        mVariableListViewAdapter.clear();
        mVariableListViewAdapter.addAll(parentActivity.getPromoteTemplate().ProductList);
        mVariableListViewAdapter.notifyDataSetChanged();
    }

    /* 选择产品单项
     * 注：相同产品不可以重复选择*/
    private void onActivityResult_ProductSeletor_SingleMode(int aRequestCode, int aResultCode, Intent data) {
        List<TProduct> mSentedProductList = (List<TProduct>) data.getExtras().getSerializable("ProductList");

        // Only a single returned product is handled; otherwise nothing changes and the pending id
        // is not cleared.
        if (mSentedProductList.size() == 1) {
            String mProductId = FCurrentGetPhotoProductId;
            FCurrentGetPhotoProductId = null;
            if (mProductId != null) {
                TProduct mNewTProduct = mSentedProductList.get(0);

                // 检测是否重复选择
                for (TProduct mProduct : parentActivity.getPromoteTemplate().ProductList) {
                    // Any match, including the row being replaced, aborts with a toast and leaves
                    // the row unchanged.
                    if (mProduct != null && TBizUtils.isSameString(mProduct.ProductId, mNewTProduct.ProductId)) {
                        TUiUtilsEx.toastMessage(getActivity(), "存在相同产品");
                        return;
                    }
                }
                // 查询ID=mProductId的产品
                TProduct mTProduct = getProductFromPromoteTemplate(mProductId);
                // The old tag is captured before the id is overwritten, because the row's button
                // is still tagged with the old id.
                String oldTag = mTProduct.ProductId + "btnAdd";
                // 修改产品信息
                mTProduct.ProductId = mNewTProduct.ProductId;
                mTProduct.Name = mNewTProduct.Name;

                // 在listview中，通过oldTag查询资源对象，如果资源存在，则更新视图
                Button btnAdd = (Button) listView.findViewWithTag(oldTag);
                if (null != btnAdd) {
                    btnAdd.setText(mTProduct.Name);
                    btnAdd.setTag(mTProduct.ProductId + "btnAdd");
                    return;
                }
                // 刷新视图
                mVariableListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    // 图片
    private View.OnClickListener FPictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View aV) {

            // The parent is the image group that getCustomView tagged with its product.
            TOrderLayout mOrderLayout = (TOrderLayout) aV.getParent();
            final TProduct mProduct = (TProduct) mOrderLayout.getTag();
            final String mProductId = mProduct.ProductId;
            // 图片Tag保存有关联的附件路径
            String mFile = (String) aV.getTag();
            // A null tag means the add placeholder was clicked, which offers product images,
            // camera or gallery; otherwise the image is opened for preview.
            if (mFile == null) {
                new AlertDialog.Builder(getActivity()).setTitle("添加图片")
                        .setNegativeButton("产品", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TProductImageSelectorActivity.TImageSelectorArgs args = new TProductImageSelectorActivity.TImageSelectorArgs(mProductId);
                                // The image selector is limited to three picks and starts with the
                                // product's current URLs selected; its result replaces Files in
                                // onActivityResult_ProductImageSeletor.
                                args.MaxSelectedCount = 3;
                                args.Arg = mProduct;
                                for (TProduct.TFile mfile : mProduct.Files) {
                                    args.SelectedList.add(mfile.Url);
                                }
                                Intent intent = TProductImageSelectorActivity.newIntent(getActivity(), getResPath(), args);
                                startActivityForResult(intent, VIEW_PRODUCTIMAGESELETOR);
                            }
                        }).setNeutralButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // No output URI is supplied, so the camera returns its picture as the
                            // "data" extra, which onActivityResult_GetPhoto reads when the result
                            // has no Uri.
                            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            mIntent.putExtra("ProductId", mProductId);
                            // 指定开启系统相机的Action
                            mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Set before launching so the result attaches to this product; the
                            // catch covers startActivityForResult throwing when no app handles the
                            // intent.
                            FCurrentGetPhotoProductId = mProductId;
                            startActivityForResult(mIntent, VIEW_TAKE_PHOTO);
                        } catch (Exception e) {
                            TUiUtils.toastMessage(getActivity(), "无法拍照");
                        }
                    }
                }).setPositiveButton("图库", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("ProductId", mProductId);
                            mIntent.setType("image/*");
                            mIntent.setAction(Intent.ACTION_GET_CONTENT);
                            // The gallery result carries a content Uri, which
                            // onActivityResult_GetPhoto decodes through the content resolver.
                            FCurrentGetPhotoProductId = mProductId;
                            startActivityForResult(mIntent, VIEW_PHOTO_LIBRARY);
                        } catch (Exception e) {
                            TUiUtils.toastMessage(getActivity(), "无法访问图库");
                        }

                    }
                }

                ).create().show();

            } else {
                Intent mIntent = TPreviewImageActivity.newIntent(getActivity(), mFile, true);
                // Records the product so onActivityResult_PreviewPhoto can find the file entry
                // being previewed.
                FCurrentGetPhotoProductId = mProductId;
                startActivityForResult(mIntent, VIEW_PRIVIEW_PICTURE);
            }
        }

    };

    /**
     * Gets a bitmap either from the returned content Uri or from the "data" extra, writes it as a
     * JPEG to a temp file and appends that path to the pending product's Files; a null intent
     * leaves everything, including the pending id, untouched.
     */
    private void onActivityResult_GetPhoto(int aRequestCode, int aResultCode, Intent aData) {
        if (aData != null) {
            // The pending id is read and cleared at once, so a later result cannot attach to the
            // same product by mistake.
            String mProductId = FCurrentGetPhotoProductId;
            FCurrentGetPhotoProductId = null;
            if (mProductId == null) {
                return;

            }
            Bitmap mImage;
            Uri mImageCaptureUri = aData.getData();
            if (mImageCaptureUri != null) {

                try {

                    // Decodes the image from the content Uri through the content resolver.
                    mImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mImageCaptureUri);

                    if (mImage == null) {
                        TUiUtils.toastMessage(getActivity(), "获取照片失败");
                        return;
                    }
                } catch (Throwable e) {
                    TUiUtils.toastMessage(getActivity(), "获取照片失败");
                    Log.d("dddd 1", e.toString());
                    return;
                }
            } else {//通过onActivityResult的data返回照片
                try {
                    Bundle mExtras = aData.getExtras();
                    if (mExtras == null) {
                        TUiUtils.toastMessage(getActivity(), "获取照片失败");
                        return;
                    }
                    // 获取缩略图
                    mImage = (Bitmap) mExtras.getParcelable("data");

                    if (mImage == null) {
                        TUiUtils.toastMessage(getActivity(), "获取照片失败");
                        return;
                    }

                } catch (Throwable e) {
                    Log.d("dddd 2", e.toString());
                    return;
                }
            }

            // A fresh temp file with a .jpg suffix holds the image; a null file ends with a toast
            // and nothing is attached.
            File mTempFile = TBusiness.databaseManager().tempFile(".jpg");
            if (mTempFile == null) {
                TUiUtils.toastMessage(getActivity(), "获取照片失败");
            } else {
                try {
                    FileOutputStream mOut = new FileOutputStream(mTempFile);
                    try {
                        // JPEG at quality 90; the finally block closes the stream even if compress
                        // or flush throws.
                        mImage.compress(Bitmap.CompressFormat.JPEG, 90, mOut);
                        mOut.flush();
                    } finally {
                        mOut.close();
                    }

                } catch (Throwable e) {
                    TUiUtils.toastMessage(getActivity(), "获取照片失败");
                    return;
                }

                // The bitmap is recycled only after it has been written; it is not used again.
                mImage.recycle();

                // The product may have been removed while the picker was open; then the file is
                // written but not attached.
                TProduct mProduct = getProductFromPromoteTemplate(mProductId);
                if (mProduct != null) {

                    TProduct.TFile mFile = new TProduct.TFile();
                    mFile.Name = "";
                    // An absolute local path, so getCustomView decodes it from disk rather than
                    // loading it as a network URL.
                    mFile.Url = mTempFile.getAbsolutePath();
                    // Appended without a limit, so Files can exceed three; only the first three
                    // are displayed.
                    mProduct.Files.add(mFile);
                    mVariableListViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies the preview result: the last entry matching "ImageFile" is removed and, unless
     * "Delete" is true, re-appended, which moves it to the end; e.g. Files [a, b, c] previewing b
     * with Delete false gives [a, c, b].
     */
    private void onActivityResult_PreviewPhoto(int aRequestCode, int aResultCode, Intent aData) {
        if (aData != null) {
            String mProductId = FCurrentGetPhotoProductId;
            FCurrentGetPhotoProductId = null;
            if (mProductId != null) {
                Bundle mExtras = aData.getExtras();
                if (mExtras != null) {
                    boolean mDelete = mExtras.getBoolean("Delete");
                    String mFileName = mExtras.getString("ImageFile");
                    TProduct mProduct = getProductFromPromoteTemplate(mProductId);
                    if (mProduct != null) {
                        // Searches backwards and stops at the first hit, so only the last entry
                        // with that URL is removed.
                        for (int i = mProduct.Files.size() - 1; i >= 0; --i) {
                            if (TBizUtils.isSameString(mProduct.Files.get(i).Url, mFileName)) {
                                mProduct.Files.remove(i);
                                break;
                            }
                        }
                        if (!mDelete) {
                            TProduct.TFile mFile = new TProduct.TFile();
                            mFile.Name = "";
                            mFile.Url = mFileName;
                            mProduct.Files.add(mFile);
                        }
                        mVariableListViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    /**
     * Linear search of the template's products by id using isSameString; returns the first match,
     * or null for a null id or when no product matches.
     */
    private TProduct getProductFromPromoteTemplate(String aProductId) {
        if (aProductId != null) {
            for (TProduct mProduct : parentActivity.getPromoteTemplate().ProductList) {
                if (mProduct != null && TBizUtils.isSameString(mProduct.ProductId, aProductId)) {
                    return mProduct;
                }
            }
        }
        return null;
    }
}
