/*
 * Renders one product read-only from the shared UI data. onCreateChildView builds a fixed column
 * of info coats, and onUpdateChildView copies name, model, group and pictures into them. The first
 * update with a product starts a progress job that resolves each product image to a local file.
 * Its completion stores the paths, marks them loaded and repaints, so later updates only repaint.
 * Tapping a picture opens a preview, and the edit button asks the host activity to switch to the
 * editor.
 */
package com.dorraria.itlp.cycii.ui.two.product.viewproduct.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyFragment;
import com.dorraria.itlp.cycii.ui.two.common.coat.TBorderCoat;
import com.dorraria.itlp.cycii.ui.two.common.coat.TInfoPictureCoats;
import com.dorraria.itlp.cycii.ui.two.common.coat.TInfoText2Coat;
import com.dorraria.itlp.cycii.ui.two.common.coat.TInfoTitleCoat;
import com.dorraria.itlp.cycii.ui.two.common.pub.TPreviewImageActivity;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.io.File;
import java.util.ArrayList;

final public class TViewProductFragment
	extends TModifyFragment<IViewProductActivity, IViewProductActivity.TUiData>

{
	private TIosButton.IOnClickListener FEditOnClickListener;
	private TInfoTitleCoat FCtlNameLarge;
	private TInfoText2Coat FCtlName;
	private TInfoText2Coat FCtlModel;
	private TInfoPictureCoats FCtlPictures;
	private TInfoText2Coat FCtlRamark;
	private TInfoText2Coat FCtlPrice;
	private TInfoText2Coat FCtlGroupName;

	@Override
	protected void onInitField()
	{
		// The listener is kept in a field so the same instance is handed to the activity's edit
		// button on every repaint.
		FEditOnClickListener = new TIosButton.IOnClickListener() {			
			@Override
			public void onClick(TIosButton aSender)
			{
				ctrl_edit();
			}
		};
	}


	@Override
	protected void onCreateChildView()
	{
		Context aContext = getActivity();

		FCtlNameLarge = new TInfoTitleCoat(aContext, linearLayout(), TBorderCoat.TBorder.None, "");
		FCtlPictures = new TInfoPictureCoats(aContext, linearLayout(), TBorderCoat.TBorder.None);
		FCtlName = new TInfoText2Coat(aContext, linearLayout(), TBorderCoat.TBorder.None, "产品名称：", "");
		FCtlModel = new TInfoText2Coat(aContext, linearLayout(), TBorderCoat.TBorder.None, "产品型号：", "");
		FCtlGroupName = new TInfoText2Coat(aContext, linearLayout(), TBorderCoat.TBorder.None, "所属组", "");
		// Price and remark keep these fixed default texts; ui_updateAll never changes them.
		FCtlPrice = new TInfoText2Coat(aContext, linearLayout(), TBorderCoat.TBorder.None, "单价", "面议");
		FCtlRamark = new TInfoText2Coat(aContext, linearLayout(), TBorderCoat.TBorder.None, "备注", "暂无");

		FCtlPictures.setOnPictureClickListener(new TInfoPictureCoats.IOnPictureClickListener() 
        {		
            @Override
            public void onClick(String aPicture) 
            {
                    if(aPicture != null)
                    {
                            ctrl_prewviewPicture(aPicture);
                    }
            }
        });
		
		addViewCoat(FCtlNameLarge);
		addViewCoat(FCtlPictures);
		addViewCoat(FCtlName);
		addViewCoat(FCtlModel);
		addViewCoat(FCtlGroupName);
		addViewCoat(FCtlPrice);		
		addViewCoat(FCtlRamark);
	}

	@Override
	protected void onUpdateChildView()
	{
		ui_updateAll();

		// Pictures are loaded once per UI data. After completion sets BitmapsLoaded, updates just
		// repaint.
		if (!uiData().BitmapsLoaded) {
			backgroundRefreshPictures();
		}

	}

	protected void backgroundRefreshPictures()
	{
		// Without a local product nothing is loaded and BitmapsLoaded stays false, so each update
		// checks again.
		if (uiData().Product != null) {

			final TProduct mProduct = uiData().Product;

			TUiUtils.progressHudInBackground(getActivity(), "刷新中", null, false, null, new IProgress() {

				// The error and the result list live in the job object: executing fills them, and
				// completion reads them afterwards.
				private TError FError = new TError();
				private ArrayList<String> mBitmapList = new ArrayList<String>();


				@Override
				public void executing(final Handler aUiHandler)
				{
                    final int mCount = mProduct.Files.size();
                    for (int i = 0; i < mCount; i++) {
                        // Images are fetched by index. A null file with an error stops the loop,
                        // while a null file without an error just skips that index. For example,
                        // with 3 files where index 1 fails with an error, only index 0's path is
                        // kept.
                        final File mFile = TBusiness.productManager().getProductImageFile(mProduct, i, FError);
                        if (mFile == null && TError.hasError(FError))
                            break;

                        if (mFile != null)
                            mBitmapList.add(mFile.getAbsolutePath());
                    }
				}

				@Override
				public void completion()
				{
					// Partial results are still shown after an error. BitmapsLoaded is set anyway,
					// so a failed load is not retried automatically.
					if (TError.hasError(FError)) {
						alertFailMessage("刷新时发生错误：" + TUiUtils.goodStringOfError(getActivity(), FError, 2));
					}

					uiData().Bitmaps.clear();
					uiData().Bitmaps.addAll(mBitmapList);
					uiData().BitmapsLoaded = true;
					ui_updateAll();
				}

			});
		}
	}

	private void ui_updateAll()
	{
		activity().setActivityTitle("产品");

		FCtlNameLarge.setTitle(uiData().Name);
		FCtlPictures.clearAndAddPictures(uiData().Bitmaps);
		FCtlName.setMessage(uiData().Name);
		FCtlModel.setMessage(uiData().Model);
		FCtlGroupName.setMessage(uiData().GroupName);
		activity().setActivityEditButton(FEditOnClickListener);
	}

	private void ctrl_edit()
	{
		activity().displayEditProduct(uiData().Path);
	}

	private void ctrl_prewviewPicture(String aImageFile) 
	{
        Intent mIntent = TPreviewImageActivity.newIntent(getActivity(), aImageFile, false);
        startActivity(mIntent);
	}
	
	public static TViewProductFragment newInstance()
	{
		TViewProductFragment aFragment = new TViewProductFragment();
		return aFragment;
	}
	
}
