/*
 * Shows one image, from a local path or a network URL passed in the intent, and can let the user
 * ask for it to be deleted. The path and delete flag come from the intent on first creation and
 * from saved state after recreation. The bitmap is loaded in onStart and shown in onResume or when
 * a download finishes. It is recycled in onStop, so every return to the foreground loads it again.
 * Deleting does not touch the file; it returns the path with a Delete flag as the result for the
 * caller to act on.
 */
package com.dorraria.itlp.cycii.ui.two.common.pub;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.webkit.URLUtil;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TAsynImageLoader;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;


/**
 * 图片预览
 */
public class TPreviewImageActivity extends TIosActivity {

    private ImageView FCtlImage;
    private String FImageFile; // 图片文件路径	
    private boolean FCanDelete; // 是否可以删除

    private Bitmap FBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.two_activity_preview_image);
        
        FCtlImage = (ImageView)findViewById(R.id.image1);
        
		// Saved state wins over the intent, so a recreated activity keeps the values written by
		// saveModelState.
		if (savedInstanceState != null) {
			restoreModelState(savedInstanceState);
		} else {
			FImageFile = getIntent().getStringExtra("ImageFile");
			FCanDelete = getIntent().getBooleanExtra("CanDelete", false);
		}
        
        setMiddleText("预览图片");
        // The delete button appears only when the caller allowed it.
        if (FCanDelete) {
	        setRightButton(new TIosButton("删除", false, new TIosButton.IOnClickListener() {
	            @Override
	            public void onClick(TIosButton aSender) {
	            	ctrl_delete();
	            }
	        }));
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		
		saveModelState(aOutState);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		ui_updateAll();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	    ctrl_loadBmp();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Recycled on stop to release its pixels; onStart loads a fresh one.
		if (FBitmap!=null) {
			FBitmap.recycle();
		}
		FBitmap = null;
	}

	private void restoreModelState(Bundle aSavedState) {
		FImageFile = aSavedState.getString("ImageFile");
		FCanDelete = aSavedState.getBoolean("CanDelete");
	}
	
	private void saveModelState(Bundle aOutState) {
		aOutState.putString("ImageFile", FImageFile);
		aOutState.putBoolean("CanDelete", FCanDelete);
	}
	
	private void ui_updateAll() {
	    if (FBitmap==null) {
            FCtlImage.setImageDrawable(null);
        } else {
            FCtlImage.setImageBitmap(FBitmap);
        }
	}
	
	private void ctrl_loadBmp() {
        // 2048dp converted to pixels, passed as both the width and the height bound to
        // getThumbnail.
        final int mSize = TUiUtils.dpToPx(this, 2048);
        if (URLUtil.isNetworkUrl(FImageFile)) {
			TAsynImageLoader.instance().reset();
			TAsynImageLoader.instance().loadImageAsyn(FImageFile, FImageFile, new TAsynImageLoader.ImageCallback() {
				@Override
				public void loadImage(Object aArg, String aBitmapPath, TError aError) {
					if (!TError.hasError(aError)) {
						// Runs after the download completes, possibly after onResume has already
						// drawn an empty view, so it refreshes the image itself.
						FBitmap = TUiUtils.getThumbnail(aBitmapPath, mSize, mSize);
						ui_updateAll();
					}
				}	
			});
        } else {
            // Local files are decoded right away; onResume, which follows onStart, then displays
            // the result.
            FBitmap = TUiUtils.getThumbnail(FImageFile, mSize, mSize);
        }
	}
	
	private void ctrl_delete() {
		TUiUtils.alertQueryMessage(this, null, "你是否删除？", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// Only the confirming button is handled; the result carries the same
						// ImageFile key plus Delete set to true.
						Intent mIntent = new Intent();
						mIntent.putExtra("ImageFile", FImageFile);
						mIntent.putExtra("Delete", true);
						setResult(RESULT_OK, mIntent);
						finish();
					}
				});
	}
	
	/**
	 * Builds the intent with the two extras that onCreate reads on first launch.
	 */
	public static Intent newIntent(Context aContext, String aImageFile, boolean aCanDelete) {
		Intent mIntent = new Intent(aContext, TPreviewImageActivity.class);
		mIntent.putExtra("ImageFile", aImageFile);
		mIntent.putExtra("CanDelete", aCanDelete);
		return mIntent;
	}
	
}
