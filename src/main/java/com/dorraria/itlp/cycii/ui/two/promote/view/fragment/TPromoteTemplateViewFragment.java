/*
 * Shows a promotion template for the resource path: its name, creation date, description and a
 * numbered product list with at most three thumbnails per product. loadPromoteTemplate fetches the
 * template in the background through TPromoteManager, stores a non-null result in FPromoteTemplate
 * and draws it with updataUI. A null result shows an error and closes the activity. When the edit
 * screen returns, the fragment sets RESULT_OK on its activity and reloads.
 */
package com.dorraria.itlp.cycii.ui.two.promote.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TAsynImageLoader;
import com.dorraria.itlp.cycii.business.product.TProduct;
import com.dorraria.itlp.cycii.business.promote.TPromoteManager;
import com.dorraria.itlp.cycii.business.promote.TPromoteTemplate;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.promote.edit.TPromoteTemplateEditActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TPromoteTemplateViewFragment extends TFragmentBase {

	private TextView contentView;
	private TextView timeView;
	private TextView nameView;
	private ViewGroup listGroup;

    /**
     * Set only from a non-null load result or from saved state; updataUI reads it and expects it
     * to be non-null.
     */
    private TPromoteTemplate FPromoteTemplate;
    
	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = aInflater.inflate(R.layout.two_control_promote_template_view, aContainer, false);

		nameView = (TextView) view.findViewById(R.id.two_control_promote_template_view_txtTitle);
		timeView = (TextView) view.findViewById(R.id.two_control_promote_template_view_txtTime);
		contentView = (TextView) view.findViewById(R.id.two_control_promote_template_view_txtContent);
		listGroup = (ViewGroup) view.findViewById(R.id.two_control_promote_template_view_listGroup);
		
		getAttachActivity().setActivityTitle("推广");
		getAttachActivity().setActivityRightButton(new TIosButton("编辑", false, new TIosButton.IOnClickListener() {

			@Override
			public void onClick(TIosButton aSender) {
				Intent intent = TPromoteTemplateEditActivity.newIntent(getActivity(), TPromoteTemplateEditActivity.class, getResPath());
				startActivityForResult(intent, 0);
			}
		}));

		loadPromoteTemplate();
		TAsynImageLoader.instance().reset();

		return view;
	}

	private void updataUI() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nameView.setText(TBizUtils.stringOfNotNull(FPromoteTemplate.Name));
		contentView.setText( TBizUtils.stringOfNotNull(FPromoteTemplate.Presentation));
		// The timestamp string is parsed as milliseconds since the epoch and shown as
		// year-month-day in the default locale. When it is null, the time view keeps its previous
		// text.
		if (FPromoteTemplate.CreateDateTimestamp != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String time = sdf.format(new Date(Long.parseLong(FPromoteTemplate.CreateDateTimestamp)));
			timeView.setText(time);
		}
		
		// Clears the earlier rows so that a reload after editing does not add a second copy of the
		// product list.
		listGroup.removeAllViews();
		int n = 0;
		for (TProduct mProduct : FPromoteTemplate.ProductList) {
			n++;

			// Rows are numbered from 1, so the second product, named X, gets "2.X".
			String title = new  StringBuilder().append(String.valueOf(n)).append(".").append(mProduct.Name).toString();
			ViewGroup groupView = (ViewGroup) inflater.inflate(R.layout.two_control_promote_template_view_listitem, listGroup, false);
			TextView titleView = (TextView) groupView.findViewById(R.id.two_control_promote_template_view_listitem_txtTitle);
			titleView.setText(title);

			ViewGroup imgGroup = (ViewGroup) groupView.findViewById(R.id.two_control_promote_template_view_listitem_imgGroup);
			imgGroup.removeAllViews();
			// Shows at most three images per product, because the loop breaks when i reaches 3.
			// With five files, only indexes 0 to 2 are shown, each as an 85 by 85 thumbnail loaded
			// from its URL.
			for (int i = 0; i < mProduct.Files.size(); i++) {
				if (i == 3) {
					break;
				}
				ImageView view = (ImageView) inflater.inflate(R.layout.two_control_promote_template_image, imgGroup, false);
				imgGroup.addView(view);
				TUiUtils.asynSetImageViewThumbnailByUrl(view, mProduct.Files.get(i).Url, 85, 85);
			}
			listGroup.addView(groupView);
		}
	}

    
    private void loadPromoteTemplate()
    {
        TUiUtilsEx.progressHudInBackground(getActivity(), "正在加载推广模板信息", new TUiUtilsEx.IProgressEx<TPromoteTemplate>()
        {
            @Override
            public TPromoteTemplate executing(TError aError)
            {
                return TPromoteManager.instance().getPromoteTemplate(getResPath(), aError);
            }

            @Override
            public void completion(TPromoteTemplate aPromoteTemplate, TError aError)
            {
                // A null template means the load failed, so the error goes into a toast and the
                // screen closes, since there is nothing to show.
                if (aPromoteTemplate != null)
                {
                	FPromoteTemplate = aPromoteTemplate;
                    updataUI();
                }
                else
                {
                    TUiUtilsEx.toastMessage(getActivity(), "加载推广模板信息失败：", aError);
                    getActivity().finish();
                }
            }
        });
    }
    
	@Override
	protected void restoreModelState(Bundle aSavedState)
	{
		super.restoreModelState(aSavedState);
		// Returns early when there is no saved bundle or no saved template, leaving the field
		// unchanged.
		if (aSavedState == null || !aSavedState.containsKey("FPromoteTemplate"))
			return;
		this.FPromoteTemplate = (TPromoteTemplate) aSavedState.getSerializable("FPromoteTemplate");
	}

	@Override
	protected void saveModelState(Bundle aOutState)
	{
		super.saveModelState(aOutState);
		// Nothing is saved until a template has loaded.
		if (aOutState == null || this.FPromoteTemplate == null)
			return;
		aOutState.putSerializable("FPromoteTemplate", this.FPromoteTemplate);
	}
	
	@Override
	public void onActivityResultRefresh(int resultCode, Intent data)
	{
		// The empty intent only carries the OK status to whoever started this activity; the reload
		// then redraws the screen through updataUI.
		Intent intent = new Intent();
		getActivity().setResult(Activity.RESULT_OK, intent);
		loadPromoteTemplate();
	}
}
