/*
 * Defines the contract between the mail editing screen and its fragment, plus the TUiData model
 * that carries the mail being edited. TUiData is filled in two steps: initOne sets the target
 * paths from a resource path and action code and empties the editable fields, then initTwoA copies
 * sender, recipients, subject, wanted language and body from a loaded mail. The editor reads and
 * writes the body through plainContent and setPlainContent, and makeMail and makeMailContent build
 * new business objects from the current fields. saveState and restoreState carry the model through
 * a Bundle, flattening each address list into title and email pairs.
 */
package com.dorraria.itlp.cycii.ui.three.mail.edit.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMail;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.business.mail.TMailContent;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.three.common.activity.IModifyActivity;
import com.dorraria.itlp.cycii.ui.three.common.activity.TModifyUiData;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

import java.util.ArrayList;

/**
 * 编辑邮件Activity的视图模型
 *
 */
public interface IEditMailActivity 
		extends IModifyActivity<IEditMailActivity.TUiData> {
	
	/**
	 * Plain public fields with no checks: the NoEdit fields come from the original mail and are
	 * kept as is, while the Edit fields follow the user's changes.
	 */
	static class TUiData extends TModifyUiData {
		
		//页面数据
		public int Action;									//!< 邮件操作
		public TResPath AccountPath;						//!< 保存邮件的账户路径
		public TResPath OriginPath;							//!< 原消息
		public TResPath SavePath;							//!< 保存文件夹路径
		
		/**
		 * Set false by initOne and true by initTwoA, and kept across save and restore.
		 */
		public boolean SnapshootOk;							//!< 起始快照已完成
		
		public TMailAddresses NoEditFrom;					//!< 不编辑: 发件人地址
		public TMail.TMailOriginType NoEditOriginType;		//!< 不编辑mail: 原消息的类型
		public String NoEditOriginId;						//!< 不编辑mail: 原消息的id
		public String NoEditOriginHtmlContent;				//!< 不编辑content: 原消息HTML
		
		public TMailAddresses EditTo;						//!< 编辑: 收件人地址
		public TMailAddresses EditCc;						//!< 编辑: 抄送邮件地址
		public TMailAddresses EditBcc;						//!< 编辑: 密送邮件地址
		public String EditSubject;							//!< 编辑: 邮件标题
		/**
		 * 0 after initOne until initTwoA copies the loaded mail's wanted language.
		 */
		public int EditWantLanguage;						//!< 编辑: 目标语言类型
		public String EditHtmlContent;						//!< 编辑: 邮件内容
		
		//HTML开头(包含<html>, <head>及<meta charset>, 以及<body>)
		public static final String cMailHtmlBegin = "\r\n<HTML>\r\n  <HEAD>\r\n    <META http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\r\n  </HEAD>\r\n  <BODY>";
		//HTML结尾
		public static final String cMailHtmlEnd = "\r\n  </BODY>\r\n</HTML>";
		
		////////////////////////////////////////////////////////////////////////////////////////////////
		
		/** 初始化所有数据 */
		public void initOne( TResPath aPath , int aAction ) {
			
			//处理OriginPath
			AccountPath = TResPathUtils.accountPathFromPath(aPath);
			// Codes 1 to 3 keep the given path as the original message. Code 1 saves back into
			// that same path, 2 and 3 save into the account path, and any other code starts with
			// no original and saves to the account path.
			switch(aAction){
			case 1:
				Action = 1;
				OriginPath = aPath;
				SavePath = aPath;//存入原有目录
				break;
			case 2:
				Action = 2;
				OriginPath = aPath;
				SavePath = AccountPath;//存入主目录
				break;
			case 3:
				Action = 3;
				OriginPath = aPath;
				SavePath = AccountPath;//存入主目录
				break;
			default:
				OriginPath = null;
				SavePath = AccountPath;//存入主目录
				break;
			}
			SnapshootOk = false;
			// The address containers are created here, and initTwoA fills them in place, so
			// initOne must run before initTwoA.
			NoEditFrom = new TMailAddresses();
			NoEditOriginType = null;
			NoEditOriginId = null;
			EditTo = new TMailAddresses();
			EditCc = new TMailAddresses();
			EditBcc = new TMailAddresses();
			EditSubject = null;
			EditWantLanguage = 0;
			EditHtmlContent = null;
		}
		
		/** A: 处理邮件本身 */
		public void initTwoA( TMail aMail , TMailContent aMailContent 
				, 	String aNoEditOriginHtmlContent 	, String aHtmlBody
				){
			SnapshootOk = true;
			NoEditFrom.clearAndAddMailAddress(aMailContent.From);
			NoEditOriginType = aMail.OriginType;
			NoEditOriginId = aMail.OriginId;
			NoEditOriginHtmlContent = aNoEditOriginHtmlContent;
			EditTo.clearAndAddMailAddress(aMailContent.To);
			EditCc.clearAndAddMailAddress(aMailContent.Cc);
			EditBcc.clearAndAddMailAddress(aMailContent.Bcc);
			EditSubject = aMailContent.Subject;
			EditWantLanguage = aMail.WantLanguage;
			EditHtmlContent = aHtmlBody;
		}
		
		/** 提取被编辑的内容中的正文 */
		public Spanned plainContent(){
			// A null body goes through TBizUtils.stringOfNotNull before Html.fromHtml parses it
			// into styled text.
			return Html.fromHtml(TBizUtils.stringOfNotNull(EditHtmlContent));
		}
		
		/** 设置正文内容（转为HTML并加上首尾） */
		public void setPlainContent( Editable aEditable ){
			if( aEditable instanceof Spanned ){
				// Styled text is converted to HTML markup, and any other Editable is used as raw
				// text.
				EditHtmlContent = Html.toHtml((Spanned)aEditable);
			}else{
				EditHtmlContent = aEditable.toString();
			}
			
			// Each call wraps the body in cMailHtmlBegin and cMailHtmlEnd, so after this method
			// EditHtmlContent holds a full HTML document.
			EditHtmlContent = cMailHtmlBegin + EditHtmlContent + cMailHtmlEnd;
		}
		
		/** 提取邮件 */
		public TMail makeMail(){
			//发件箱
			TMail mMail = TBusiness.mailManager().createMail();
			// The sender comes from the original mail, not from an edited field.
			mMail.From.clearAndAddMailAddress(NoEditFrom);
			mMail.To.clearAndAddMailAddress(EditTo);
			mMail.Subject = EditSubject;
			mMail.SeenFlag = true;//全部标记为已读
			mMail.OriginType = NoEditOriginType;
			mMail.OriginId = NoEditOriginId;
			
			mMail.Language = 1;
			mMail.WantLanguage = EditWantLanguage;
			
			return mMail;
		}
		
		/** 提取邮件内容
		 * @param aSend 要发送出去(Send对象） */
		public TMailContent makeMailContent( boolean aSend ){
			//发件箱内容
			TMailContent mMailContent = TBusiness.mailManager().createMailContent();
			// Unlike makeMail, the content object also receives Cc and Bcc.
			mMailContent.From.clearAndAddMailAddress(NoEditFrom);
			mMailContent.To.clearAndAddMailAddress(EditTo);
			mMailContent.Cc.clearAndAddMailAddress(EditCc);
			mMailContent.Bcc.clearAndAddMailAddress(EditBcc);
			mMailContent.Subject = EditSubject;
			String mS = EditHtmlContent;
			// The body is taken as stored, already wrapped if setPlainContent has run.
			mMailContent.BodyHtmlString = mS;
			return mMailContent;
		}
		
		//################################################################################################
		
		/** 地址转换为简单字符串: EX(昵称 , 邮箱地址)  */
		private ArrayList<String> adderssesToStrings( TMailAddresses aAddresses ){
			ArrayList<String> mResult;
			// Null or empty input gives an empty list, never null.
			if( aAddresses != null && aAddresses.count() > 0 ){
				// Capacity is twice the count because each address adds two entries, e.g. two
				// addresses give [title1, email1, title2, email2].
				mResult = new ArrayList<String>(aAddresses.count() * 2);
				final int mCount = aAddresses.count();
				for( int i = 0 ; i < mCount ; ++i ){
					TMailAddress mAddress = aAddresses.at(i);
					mResult.add(mAddress.Title);
					mResult.add(mAddress.Email);
				}
			}else{
				mResult = new ArrayList<String>();
			}
			return mResult;
		}
		/**  地址从简单字符串设置(简单反转函数) */
		private void adderssesFromStrings( TMailAddresses aAddresses , String[] aStrings ){
			// A null container is skipped, so addresses are restored only into lists that already
			// exist.
			if( aAddresses != null ){
				// Cleared first so restored addresses replace, rather than extend, what was there,
				// and a null array leaves the list empty.
				aAddresses.clear();
				if( aStrings != null && aStrings.length > 0 ){
					final int mCount = aStrings.length;
					for( int i = 0 ; i < mCount ; ++i ){
						// i advances twice per pass: saveState wrote the title, then the email.
						String mTitle = aStrings[i++];
						// Example: for ["T1", "E1"], the title is read at index 0 and the email at
						// index 1, then the loop's ++i moves to 2 and ends.
						aAddresses.addMail(aStrings[i], mTitle);
					}
				}
			}
		}
		
		@Override
		protected void restoreState( Bundle aSavedState ) {
			// Reads the keys that saveState writes; a missing key gives Bundle's default of 0,
			// false or null.
			Action = aSavedState.getInt("TUiData_Action");
			AccountPath = TResPath.decodeFromString(aSavedState.getString("TUiData_AccountPath"));
			OriginPath = TResPath.decodeFromString(aSavedState.getString("TUiData_OriginPath"));
			SavePath = TResPath.decodeFromString(aSavedState.getString("TUiData_SavePath"));
			SnapshootOk = aSavedState.getBoolean("TUiData_SnapshootOk");
			adderssesFromStrings(NoEditFrom, aSavedState.getStringArray("TUiData_NoEditFrom"));
			String mOriginType = aSavedState.getString("TUiData_NoEditOriginType");
			// The origin type is stored by enum name, so valueOf rebuilds it, and a saved null
			// comes back as null.
			NoEditOriginType = mOriginType != null ? TMail.TMailOriginType.valueOf(mOriginType) : null;
			NoEditOriginId = aSavedState.getString("TUiData_NoEditOriginId");
			NoEditOriginHtmlContent = aSavedState.getString("TUiData_NoEditOriginHtmlContent");
			adderssesFromStrings(EditTo, aSavedState.getStringArray("TUiData_EditTo"));
			adderssesFromStrings(EditCc, aSavedState.getStringArray("TUiData_EditCc"));
			adderssesFromStrings(EditBcc, aSavedState.getStringArray("TUiData_EditBcc"));
			EditSubject = aSavedState.getString("TUiData_EditSubject");
			EditWantLanguage = aSavedState.getInt("TUiData_EditWantLanguage");
			EditHtmlContent = aSavedState.getString("TUiData_EditHtmlContent");
		}
		
		@Override
		protected void saveState(Bundle aOutState) {
			// Every key written here needs a matching read in restoreState.
			aOutState.putInt("TUiData_Action", Action);
			aOutState.putString("TUiData_AccountPath", TResPath.encodeToString(AccountPath));
			aOutState.putString("TUiData_OriginPath", TResPath.encodeToString(OriginPath));
			aOutState.putString("TUiData_SavePath", TResPath.encodeToString(SavePath));
			aOutState.putBoolean("TUiData_SnapshootOk", SnapshootOk);
			// Address lists are stored as flat string arrays built by adderssesToStrings.
			aOutState.putStringArray("TUiData_NoEditFrom", adderssesToStrings(NoEditFrom).toArray(new String[0]));
			aOutState.putString("TUiData_NoEditOriginType", NoEditOriginType != null ? NoEditOriginType.name() : null);
			aOutState.putString("TUiData_NoEditOriginId", NoEditOriginId);
			aOutState.putString("TUiData_NoEditOriginHtmlContent", NoEditOriginHtmlContent);
			aOutState.putStringArray("TUiData_EditTo", adderssesToStrings(EditTo).toArray(new String[0]));
			aOutState.putStringArray("TUiData_EditCc", adderssesToStrings(EditCc).toArray(new String[0]));
			aOutState.putStringArray("TUiData_EditBcc", adderssesToStrings(EditBcc).toArray(new String[0]));
			aOutState.putString("TUiData_EditSubject", EditSubject);
			aOutState.putInt("TUiData_EditWantLanguage", EditWantLanguage);
			aOutState.putString("TUiData_EditHtmlContent", EditHtmlContent);
		}
	}
	
	//################################################################################################
	
	/** 设置右侧的发送按钮 */
	void setActivitySendButton( TIosButton.IOnClickListener aListener );
	
}
