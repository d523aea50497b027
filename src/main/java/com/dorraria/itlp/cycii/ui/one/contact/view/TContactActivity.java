/*
 * Shows one contact read-only: onCreate binds the text and image views, and then initData loads
 * the contact in the background through TContactManager and copies its fields into those views.
 * The load happens only when the resource path is a contact path. The right title-bar button opens
 * TContactEditActivity for the same path, with the current mContact attached. When that screen
 * returns RESULT_OK, the contact is loaded again and RESULT_OK is passed on to this activity's own
 * caller.
 */
package com.dorraria.itlp.cycii.ui.one.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.one.contact.controls.ImageHelper;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TActionBarActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

public class TContactActivity extends TActionBarActivity{
	/**
	 * Starts as an empty TContact, so the edit button always has an object to send, even before
	 * loading finishes or after it fails. It is replaced only when a load returns a non-null
	 * contact.
	 */
	TContact mContact = new TContact(); 
	TextView nameTextView;
	TextView descTextView;
	TextView phoneTextView;
	TextView emailTextView;
	TextView companyTextView;
	TextView languageTextView;
	ImageView ivImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.one_activity_contact_contact);  
		getTitleActionBar().setTitle("联系人");

        getTitleActionBar().getRightButton().setText("编辑");
        getTitleActionBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intent = TContactEditActivity.newIntent(TContactActivity.this, TContactEditActivity.class, getResPath());
            	// "Contact" is the extra key that TContactEditActivity reads in onCreate to
            	// prefill its form. Request code 0 is not checked when the result comes back.
            	intent.putExtra("Contact", mContact);
            	startActivityForResult(intent, 0);
            }
        });
        
        nameTextView = (TextView)findViewById(R.id.one_activity_contact_contact_tvName);
        descTextView = (TextView)findViewById(R.id.one_activity_contact_contact_tvDesc);
        phoneTextView = (TextView)findViewById(R.id.one_activity_contact_contact_tvPhone);
        emailTextView = (TextView)findViewById(R.id.one_activity_contact_contact_tvEmail);
        companyTextView = (TextView)findViewById(R.id.one_activity_contact_contact_tvCompany);
        languageTextView = (TextView)findViewById(R.id.one_activity_contact_contact_tvLanguage);
        ivImage = (ImageView)findViewById(R.id.one_activity_contact_contact_ivImage);
        
        // Must run after the findViewById calls above, because the completion callback writes into
        // these view fields.
        initData();
	}
	
	private void initData(){
		// For any other kind of path nothing is loaded, so the views keep their layout defaults
		// and mContact stays empty.
		if (TResPathUtils.isContactPath(getResPath())) {
			TUiUtilsEx.progressHudInBackground(this, "正在加载联系人信息", new TUiUtilsEx.IProgressEx<TContact>() {
				@Override
				public TContact executing(TError FError) {
					return TContactManager.instance().getContactById(FResPath, FError);
				}
				@Override
				public void completion(TContact result, TError error) {
					// A null result with no recorded error shows nothing at all; a toast appears
					// only when the TError holds an error.
					if (result != null) {
						mContact = result;
						nameTextView.setText(mContact.getName());
			            descTextView.setText(mContact.getRemark());
			            phoneTextView.setText(mContact.getMobile());
			            emailTextView.setText(mContact.getEmail());
			            companyTextView.setText(mContact.getCompany());
			            languageTextView.setText(TUiUtils.lanuageName(TContactActivity.this, mContact.getTargetLangId()));
			            // The image is stored as a Base64 string. When it is empty, the image view
			            // keeps whatever it already shows.
			            if(!TBizUtils.isEmptyString(mContact.getImage())){
			            	ivImage.setImageBitmap(ImageHelper.base64ToBitmap(mContact.getImage()));
			            }
					} else if (TError.hasError(error)) {
						TUiUtilsEx.toastMessage(TContactActivity.this,
								"加载发生错误：" + TUiUtils.goodStringOfError(TContactActivity.this, error, 2));
					}
				}
			});
		}
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        Log.d("cy", "ContcatActivity --> onActivityResult");
	        // The result is forwarded so the screen that opened this one also learns that a save
	        // happened. initData then fetches the contact again, because the returned intent
	        // carries no data.
	        if(resultCode == RESULT_OK)  
	        {  
	            Intent intent = new Intent();  
	            setResult(RESULT_OK, intent);         
	            initData();
	        }
	    }  
}
