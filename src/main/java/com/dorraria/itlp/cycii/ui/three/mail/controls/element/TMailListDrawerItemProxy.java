/*
 * Renders one entry of the mail drawer list. Each TDrawerItem is an immutable description of a
 * row, either an account header or one of that account's mail folders. setDrawerItem copies it
 * onto the row's background, level view, icon and title.
 */
package com.dorraria.itlp.cycii.ui.three.mail.controls.element;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.element.TListItemViewProxy;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public class TMailListDrawerItemProxy extends TListItemViewProxy {

	public TMailListDrawerItemProxy(Context aContext) {
		super(aContext);
	}


	public static final class TDrawerItem {
		
		public final TResPath Path;
		
		public final TMailFolderType Type;

		public final String Caption;
		
		public final int IconRes;
		
		public final boolean CanClick;

		public final boolean LevelFlag;

		
		public TDrawerItem(Context aContext, TResPath aAccountPath, TMailFolderType aBoxType) {
			// A null box type builds the account header row. It keeps the account path and shows
			// the account's email, or a no-account caption when the local account is not found. It
			// hides the level view and is not clickable.
			if (aBoxType == null) {
				Path = aAccountPath;
				Type = null;
				String mCaption = aContext.getString(R.string.three_no_account);
				TAccount mAccount = TBusiness.accountManager().getLocalAccount(aAccountPath);
				if (mAccount != null) {
					mCaption = mAccount.Email;
				}
				LevelFlag = false;
				IconRes = R.drawable.three_activity_mail_icon_mail;
				Caption = mCaption;
				CanClick =false;
			} else {
				// Folder rows resolve the folder's own path from the account path and type, show
				// the level view and are clickable.
				Path = TBusiness.mailManager().getBoxPathByAccountPath(aAccountPath, aBoxType);
				Type = aBoxType;
				// A type not listed in the switch keeps an icon resource of 0.
				int mIconRes = 0;
				switch (Type) {
				case InBox:
					mIconRes = R.drawable.three_activity_mail_icon_inbox;
					break;
				case Inquiry:
					mIconRes = R.drawable.three_activity_mail_icon_inquiry;
					break;
				case Draft:
					mIconRes = R.drawable.three_activity_mail_icon_draft;
					break;
				case OutBox:
					mIconRes = R.drawable.three_activity_mail_icon_outbox;
					break;
				case ThrashBag:
					mIconRes = R.drawable.three_activity_mail_icon_thrash_bag;
					break;
				}
				LevelFlag = true;
				IconRes = mIconRes;
				Caption = TUiUtils.goodStringOfMailBox(aContext, Type);
				CanClick = true;
			}
		}
		
	}


	private View FCtlLevel;
	private ImageView FCtlIcon;
	private TextView FCtlTitle;

	
	@Override
	public void setView(View aView) {
		super.setView(aView);
		FCtlLevel = findViewById(R.id.view1);
		FCtlIcon = (ImageView) findViewById(R.id.image1);
		FCtlTitle = (TextView) findViewById(R.id.text1);
	}

	
	public void setDrawerItem(TDrawerItem aItem) {
		// non-clickable items get a faint tinted background
		FView.setBackgroundColor(aItem.CanClick ? 0 : 0x0FFEC000);
		// GONE, unlike INVISIBLE, removes the level view from the layout, so header rows leave no
		// space for it.
		FCtlLevel.setVisibility(aItem.LevelFlag ?View.VISIBLE : View.GONE);
		FCtlIcon.setImageResource(aItem.IconRes);
		FCtlTitle.setText(aItem.Caption);
	}

}
