/*
 * Creates a new contact or edits an existing one. onCreate takes any "Contact" extra into
 * mContact, wires the save and image buttons, fills the language spinner, and prefills the form
 * from mContact when the path is a contact path. Save validates with ctrl_checkInput, then copies
 * into mContact the trimmed fields, the spinner language and a Base64 form of the displayed image.
 * It then calls TContactManager.addContact in the background and finishes with RESULT_OK on
 * success. The image button starts a system image picker, and onActivityResult puts the chosen
 * picture into the image view, where the next save reads it.
 */
package com.dorraria.itlp.cycii.ui.one.contact.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.config.TLang;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.one.contact.controls.ImageHelper;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TActionBarActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

import java.io.FileNotFoundException;
import java.util.List;

public class TContactEditActivity extends TActionBarActivity {
	
	/**
	 * Holds the contact being edited. Save writes the form into this same object, so fields the
	 * form does not show, such as the contact id, keep the values that were passed in.
	 */
	TContact mContact = new TContact(); 
	EditText nameEditText;
	EditText descEditText;
	EditText phoneEditText;
	EditText emailEditText;
	EditText companyEditText;
	Spinner spLanauge;
	ImageView ivImage;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_activity_contact_contact_edit);
		 Bundle bundle = getIntent().getExtras();
		 if(bundle!=null){
			 if(bundle.containsKey("Contact")){
				 mContact = ((TContact)bundle.getSerializable("Contact"));
			 }
		 }
		 // This one list backs both the spinner adapter and the prefill search, so spinner
		 // positions match indices into it.
		 final List<TLang> langs = TUiUtils.supportLanguages(this);
	        // The title is replaced further down when the path is a contact path.
	        getTitleActionBar().setTitle("新建联系人");

	        getTitleActionBar().getRightButton().setText("保存");
	        getTitleActionBar().getRightButton().setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	if (ctrl_checkInput()) {
						// Values are stored trimmed, so spaces typed around any field are dropped
						// before saving.
						mContact.setName(nameEditText.getText().toString().trim());;
						mContact.setRemark(descEditText.getText().toString().trim());
						mContact.setCompany(companyEditText.getText().toString().trim());
						mContact.setEmail(emailEditText.getText().toString().trim());
						mContact.setMobile(phoneEditText.getText().toString().trim());
						// With an empty language list nothing is selected, and the contact keeps
						// the target language id it already had.
						if(spLanauge.getSelectedItem()!=null){
							mContact.setTargetLangId(((TLang)spLanauge.getSelectedItem()).getId());
						}
						// The image is read back from the view, so the saved image is whatever was
						// last shown: the prefilled one, a newly picked one, or none. The cast
						// relies on setImageBitmap having put a BitmapDrawable there.
						BitmapDrawable bd = (BitmapDrawable)ivImage.getDrawable();  
						if(bd!=null){
							String bitmapStr = ImageHelper.bitmapToBase64(bd.getBitmap());
							// If the encoding comes back null or empty, the previous image string
							// stays on the contact.
							if(bitmapStr!=null&&!bitmapStr.isEmpty()){
								mContact.setImage(bitmapStr);
							}
						}
						TUiUtilsEx.progressHudInBackground(TContactEditActivity.this, "正在保存联系人信息", new TUiUtilsEx.IProgressEx<Boolean>() {
							@Override
							public Boolean executing(TError FError) {
								// The same addContact call is made for both new and edited
								// contacts; the resource path is passed along with mContact.
								return TContactManager.instance().addContact(getResPath(), mContact, FError);
							}
							@Override
							public void completion(Boolean result, TError error) {
								// The Boolean may be null, so it is checked before unboxing. A
								// false result with no recorded error neither closes the screen
								// nor shows a message.
								if (result != null && result) {
									Intent intent = new Intent();
									// TContactActivity reloads the contact when it receives this
									// RESULT_OK.
									setResult(RESULT_OK, intent);
									TContactEditActivity.this.finish();
								} else if (TError.hasError(error)) {
									TUiUtilsEx.toastMessage(TContactEditActivity.this,
											"保存时发生错误：" + TUiUtils.goodStringOfError(TContactEditActivity.this, error, 2));
								}
							}
						});
					}
	            }
	        });
	        
	        nameEditText = (EditText)findViewById(R.id.one_activity_contact_contact_edit_etName);
	        descEditText = (EditText)findViewById(R.id.one_activity_contact_contact_edit_etDesc);
	        phoneEditText = (EditText)findViewById(R.id.one_activity_contact_contact_edit_etPhone);
	        emailEditText = (EditText)findViewById(R.id.one_activity_contact_contact_edit_etEmail);
	        companyEditText = (EditText)findViewById(R.id.one_activity_contact_contact_edit_etCompany);
	        spLanauge = (Spinner)findViewById(R.id.one_activity_contact_contact_edit_spLanauge);
	        ivImage = (ImageView)findViewById(R.id.one_activity_contact_contact_edit_ivImage);
	        // Each spinner row shows its TLang's toString() value, since ArrayAdapter uses that
	        // value for the row text.
	        ArrayAdapter<TLang> adapterLangs = new ArrayAdapter<TLang>(this, android.R.layout.simple_spinner_dropdown_item, langs);
	        spLanauge.setAdapter(adapterLangs);
	        Button btnUploadImg = (Button)findViewById(R.id.one_activity_contact_contact_edit_btnUploadImg);
	        btnUploadImg.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setType("image/*");
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					/* 取得相片后返回本画面 */
					startActivityForResult(intent, 1);
				}
			});
	        
	        // Prefill happens only for a contact path. For any other path the form starts empty
	        // even when a Contact extra was given, though save still writes onto that extra's
	        // object.
	        if (TResPathUtils.isContactPath(getResPath())) {
	        	getTitleActionBar().setTitle("编辑联系人");
	        	nameEditText.setText(mContact.getName());
	        	descEditText.setText(mContact.getRemark());
	        	phoneEditText.setText(mContact.getMobile());
	        	emailEditText.setText(mContact.getEmail());
	        	companyEditText.setText(mContact.getCompany());
	        	if(mContact.getImage() !=null && !mContact.getImage().isEmpty()){
	        		ivImage.setImageBitmap(ImageHelper.base64ToBitmap(mContact.getImage()));;
	        	}
	        	for(int i = 0; i<langs.size(); i++){
	        		// Selects the first language whose id matches. With no match the spinner stays
	        		// on its first item, and save then writes that item's id back.
	        		if(mContact.getTargetLangId() == langs.get(i).getId()){
	        			spLanauge.setSelection(i);
	        			break;
	        		}
	        	}
			}
	}
	
	/**
	 * Checks in order that the name is present, that the email is present, and that the email
	 * parses; only the first failure is toasted. Returns true only when all three checks pass.
	 */
	private boolean ctrl_checkInput(){
		boolean valid = false;
		if (TBizUtils.isEmptyString(nameEditText.getText().toString())) {
			TUiUtilsEx.toastMessage(this, "联系人名称不能为空");
		} else if (TBizUtils.isEmptyString(emailEditText.getText().toString())) {
			TUiUtilsEx.toastMessage(this, "邮箱地址不能为空");
		} else if (TMailAddress
				.parseOneSimpleEmailString(emailEditText.getText().toString()) == null) {
			TUiUtilsEx.toastMessage(this, "邮箱地址格式有误");
		} else {
			valid = true;
		}
		return valid;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any OK result is treated as a picked image, and data.getData() gives the content Uri of
        // the chosen picture.
        if (resultCode == RESULT_OK)
        {
            /* 取得相片的Uri */
            Uri uri = data.getData();
            
            Log.e("uri", uri.toString());
            /* 将Bitmap设定到ImageView */
            ContentResolver cr = this.getContentResolver();
            
            try
            {
                // The stream opened from the Uri goes to FixToSmallBitmap with 70 and 70. The
                // bitmap it returns is what gets shown and later Base64-encoded on save. If the
                // file is not found, the error is logged and the view is left unchanged.
                Bitmap bitmap  = ImageHelper.FixToSmallBitmap(cr.openInputStream(uri), 70, 70);
                ivImage.setImageBitmap(bitmap);
            }
            catch (FileNotFoundException e)
            {
                Log.e("Exception", e.getMessage(),e);
            }
             
        }
    }
	
	
}
