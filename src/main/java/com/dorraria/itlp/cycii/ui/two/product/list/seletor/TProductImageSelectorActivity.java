/*
 * Shows every image of one product as a tile and lets the user pick up to a set number of them,
 * returning the picks to the caller. The caller passes a TImageSelectorArgs in the intent, and
 * onCreate reads it. loadProduct then fetches the product through the progress helper, and
 * showImages builds one tile per file, pre-checking URLs already in the list. Tile taps edit
 * SelectedList in place, and the right button sends that same args object back with RESULT_OK.
 */
package com.dorraria.itlp.cycii.ui.two.product.list.seletor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.product.TProductManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TActivityBase;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TProductImageSelectorActivity extends TActivityBase
{
	private TProduct mProduct;
	private TImageSelectorArgs mImageSelectorArgs;
	/**
	 * Serializable so it can travel in intent extras both ways. It starts with an empty selection
	 * and a limit of 100; Arg isn't read here and goes back as it came.
	 */
	public static class TImageSelectorArgs implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public TImageSelectorArgs(String productId)
		{
			ProductId = productId;
			SelectedList = new ArrayList<String>();
			MaxSelectedCount = 100;
		}
		public String ProductId;
		public List<String> SelectedList;
		public Object Arg;
		public int MaxSelectedCount;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_control_product_image_selector);
		
		this.setActivityTitle("选择图片");
		this.setActivityRightButton(new TIosButton("添加", false, new TIosButton.IOnClickListener()
		{
			@Override
			public void onClick(TIosButton aSender)
			{
				Intent intent = new Intent();
				// The result carries the args with SelectedList exactly as the tile taps left it.
				intent.putExtra("ImageSelectorArgs", mImageSelectorArgs);
				TProductImageSelectorActivity.this.setResult(RESULT_OK, intent);
				TProductImageSelectorActivity.this.finish();
			}
		}));
		
		// The rest of the screen depends on these args, because loadProduct and every tile
		// listener read mImageSelectorArgs.
		if (getIntent().getExtras().containsKey("ImageSelectorArgs"))
		{
			mImageSelectorArgs = (TImageSelectorArgs) getIntent().getExtras().getSerializable("ImageSelectorArgs");
		}
		
		loadProduct();
	}
	
	private void loadProduct()
	{
		TUiUtilsEx.progressHudInBackground(this, "正在加载", new TUiUtilsEx.IProgressEx<TProduct>()
		{
			@Override
			public TProduct executing(TError FError)
			{
				// The manager fills FError on failure, and completion receives it; only a non-null
				// product is shown.
				return TProductManager.instance().getProductById(getResPath(), mImageSelectorArgs.ProductId, FError);
			}

			@Override
			public void completion(TProduct result, TError error)
			{
				if (result != null)
				{
					mProduct = result;
					showImages();
				} else
				{
					TUiUtilsEx.toastMessage(TProductImageSelectorActivity.this, "加载图片信息失败：", error);
				}
			}
		});
	}
	
	private void showImages()
	{
		ViewGroup imgGroup = (ViewGroup)findViewById(R.id.two_control_product_image_selector_imgGroup);
		// Clearing first keeps a repeated call from stacking a second set of tiles.
		imgGroup.removeAllViews();
		
		for(int i=0;i<mProduct.Files.size();i++)
		{
			TImageSelectorItem imageItem = new TImageSelectorItem(this);
			imgGroup.addView(imageItem);
			// Each tile is tagged productId-index, for example P1-0 and P1-1; the URL itself sits
			// on the inner image's tag.
			String tag = mProduct.ProductId + "-" + String.valueOf(i);
			imageItem.setTag(tag);
			imageItem.setUrl(mProduct.Files.get(i).Url);
			// Pre-checking by URL calls setCheck directly, so it doesn't fire the listener or add
			// the URL to the list again.
			if(mImageSelectorArgs.SelectedList.contains(mProduct.Files.get(i).Url))
			{
				imageItem.setCheck(true);
			}
			imageItem.setOnImageClickListener(new TImageSelectorItem.IImageClickListener()
			{
				@Override
				public boolean onClick(String aUrl, boolean aIsCheck)
				{
					if(aIsCheck)
					{
						if(mImageSelectorArgs.SelectedList.contains(aUrl) == false)
						{
							// The limit is tested only before adding a new URL. With a limit of 3
							// and 3 URLs held, a fourth check shows a toast, and returning false
							// makes the tile hide its mark again.
							if(mImageSelectorArgs.MaxSelectedCount == mImageSelectorArgs.SelectedList.size())
							{
								TUiUtilsEx.toastMessage(TProductImageSelectorActivity.this, "最多只能选择" + (mImageSelectorArgs.MaxSelectedCount) + "个");
								return false;
							}
							mImageSelectorArgs.SelectedList.add(aUrl);
						}
					}
					// remove(Object) drops only the first matching URL, and the add path never
					// stores duplicates.
					if(aIsCheck == false)
					{
						if(mImageSelectorArgs.SelectedList.contains(aUrl))
						{
							mImageSelectorArgs.SelectedList.remove(aUrl);
						}
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * Builds the launch intent through the base class helper and adds the args under the key that
	 * onCreate reads and the result reuses.
	 */
	public static Intent newIntent(Context aContext, TResPath aPath, TImageSelectorArgs args)
	{
		Intent intent = newIntent(aContext, TProductImageSelectorActivity.class, aPath);
		intent.putExtra("ImageSelectorArgs", args);
		return intent;
	}
}
