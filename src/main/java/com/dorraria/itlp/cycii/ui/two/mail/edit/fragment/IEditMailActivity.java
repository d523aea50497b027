/*
 * Holds the editing state of one mail in TUiData, reachable through IEditMailActivity, which
 * TEditMailActivity implements. initOne sets the paths from the launch action, creates the address
 * lists and resets the other fields. initTwoA then fills them from an existing mail and its
 * content, and the Edit fields change while the mail is edited. makeMail and makeMailContent turn
 * the state back into business objects, and saveState and restoreState carry it across recreation
 * through a Bundle under keys prefixed with TUiData_.
 */
package com.dorraria.itlp.cycii.ui.two.mail.edit.fragment;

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
import com.dorraria.itlp.cycii.ui.two.common.activity.IModifyActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyUiData;

import java.util.ArrayList;

public interface IEditMailActivity
extends IModifyActivity<IEditMailActivity.TUiData>
{
    static class TUiData
    extends TModifyUiData
    {
        public static final String cMailHtmlBegin = "\r\n<HTML>\r\n  <HEAD>\r\n    <META http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\r\n  </HEAD>\r\n  <BODY>";
        public static final String cMailHtmlEnd = "\r\n  </BODY>\r\n</HTML>";

        // 操作
        public int          Action;

        // 账号路径
        public TResPath     AccountPath;

        // 原始信息的路径，在新建时，为null
        public TResPath     OriginPath;

        // 保存草稿的路径
        public TResPath     SavePath;

        // 已经取到了原始邮件的快照
        public boolean      SnapshootOk;

        // 快照时确定，不能再修改 的 原始邮件
        public TMailAddresses   NoEditFrom;

        // 快照时确定，不能再修改 的 原始邮件的类型
        public TMail.TMailOriginType NoEditOriginType;

        // 快照时确定，不能再修改 的 原始邮件的回复或翻译对象 ID
        public String           NoEditOriginId;

        // 快照时确定，不能再修改 的 原始邮件的内容
        public String           NoEditOriginHtmlContent;

        // 快照后可修改的收件人
        public TMailAddresses   EditTo;

        // 快照后可修改的抄送
        public TMailAddresses   EditCc;

        // 快照后可修改的密件
        public TMailAddresses   EditBcc;

        // 快照后可修改的邮件主题
        public String           EditSubject;

        // 快照后可修改的邮件目标语言
        public int              EditWantLanguage;

        // 快照后可修改的邮件正文
        public String           EditHtmlContent;

        /**
         * Takes the account path from aPath first, because three of the four branches save there.
         * Actions 1, 2 and 3 keep aPath as the origin, and only action 1 also saves back to aPath.
         * Example: action 0 gives OriginPath null and SavePath equal to AccountPath. Must run
         * before initTwoA, which refills the address lists created here in place.
         */
        public void initOne( final TResPath aPath, final int aAction )
        {
            AccountPath = TResPathUtils.accountPathFromPath( aPath );
            switch( aAction )
            {
            case 1:
                this.Action = 1;
                OriginPath = aPath;
                SavePath   = aPath;
                break;

            case 2:
                this.Action = 2;
                OriginPath = aPath;
                SavePath   = AccountPath;
                break;

            case 3:
                this.Action = 3;
                OriginPath = aPath;
                SavePath  = AccountPath;
                break;

            default:
                OriginPath = null;
                SavePath   = AccountPath;
                break;
            }

            // Until initTwoA runs, SnapshootOk stays false and the lists stay empty, showing that
            // no original mail has been read yet.
            SnapshootOk = false;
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

        /**
         * Fixes the sender, origin type, origin id and the given origin HTML from the snapshot.
         * The recipients, subject, target language and aHtmlBody become the starting values for
         * editing. The lists are refilled with clearAndAddMailAddress, so they must already exist.
         */
        public void initTwoA( final TMail aMail, final TMailContent aMailContent, final String aNoEditOriginHtmlContent, final String aHtmlBody )
        {
            SnapshootOk = true;

            NoEditFrom.clearAndAddMailAddress( aMailContent.From );
            NoEditOriginType = aMail.OriginType;
            NoEditOriginId = aMail.OriginId;
            NoEditOriginHtmlContent = aNoEditOriginHtmlContent;

            EditTo.clearAndAddMailAddress( aMailContent.To );
            EditCc.clearAndAddMailAddress( aMailContent.Cc );
            EditBcc.clearAndAddMailAddress( aMailContent.Bcc );
            EditSubject = aMailContent.Subject;
            EditWantLanguage = aMail.WantLanguage;
            EditHtmlContent = aHtmlBody;
        }

        /**
         * Works in the opposite direction to setPlainContent: it turns the stored HTML back into
         * styled text for the editor.
         */
        public Spanned plainContent()
        {
            return Html.fromHtml( TBizUtils.stringOfNotNull( EditHtmlContent ) );
        }

        public void setPlainContent( final Editable aEditable )
        {
            // Editable extends Spannable and therefore Spanned, so any non-null editable takes
            // this branch and keeps its styling through Html.toHtml.
            if( aEditable instanceof Spanned )
            {
                EditHtmlContent = Html.toHtml( aEditable );
            }
            else
            {
                EditHtmlContent = aEditable.toString();
            }
            // The previous content is replaced, and each call stores one complete document between
            // the fixed head and tail.
            EditHtmlContent = cMailHtmlBegin + EditHtmlContent + cMailHtmlEnd;
        }

        /**
         * Copies only From and To, taking the sender from the snapshot and the recipients from the
         * edits. Cc, Bcc and the body go into makeMailContent instead. The mail is marked seen,
         * Language is set to 1, and the edited target language is kept.
         */
        public TMail makeMail()
        {
            final TMail mMail = TBusiness.mailManager().createMail();
            mMail.From.clearAndAddMailAddress( NoEditFrom );
            mMail.To.clearAndAddMailAddress( EditTo );
            mMail.Subject = EditSubject;
            mMail.SeenFlag = true;
            mMail.OriginType = NoEditOriginType;
            mMail.OriginId = NoEditOriginId;
            mMail.Language = 1;
            mMail.WantLanguage = EditWantLanguage;

            return mMail;
        }

        public TMailContent makeMailContent( final boolean aSend )
        {
            // Carries all four address lists, the subject and the wrapped HTML body built by
            // setPlainContent.
            final TMailContent mMailContent = TBusiness.mailManager().createMailContent();
            mMailContent.From.clearAndAddMailAddress( NoEditFrom );
            mMailContent.To.clearAndAddMailAddress( EditTo );
            mMailContent.Cc.clearAndAddMailAddress( EditCc );
            mMailContent.Bcc.clearAndAddMailAddress( EditBcc );
            mMailContent.Subject = EditSubject;
            mMailContent.BodyHtmlString = EditHtmlContent;

            return mMailContent;
        }

        // 地址按 标题、邮箱 成对展开
        private ArrayList<String> adderssesToStrings( final TMailAddresses aAddresses )
        {
            // Example: two addresses give four strings: title1, email1, title2, email2. A null or
            // empty list gives an empty list, which saveState stores as a zero-length array.
            final ArrayList<String> mResult;
            if( ( aAddresses != null ) && ( aAddresses.count() > 0 ) )
            {
                mResult = new ArrayList<String>( aAddresses.count() * 2 );
                for( int i = 0, mCount = aAddresses.count(); i < mCount; ++i )
                {
                    final TMailAddress mAddress = aAddresses.at( i );
                    mResult.add( mAddress.Title );
                    mResult.add( mAddress.Email );
                }
            }
            else
            {
                mResult = new ArrayList<String>();
            }

            return mResult;
        }

        private void adderssesFromStrings( final TMailAddresses aAddresses, final String[] aStrings )
        {
            // A null target is left untouched, so the saved entries for a list that does not exist
            // yet are skipped. A null or empty array leaves the list cleared.
            if( aAddresses != null )
            {
                aAddresses.clear();
                if( ( aStrings != null ) && ( aStrings.length > 0 ) )
                {
                    for( int i = 0, mCount = aStrings.length; i < mCount; ++i )
                    {
                        // Java evaluates arguments left to right, so aStrings[i] is read as the
                        // title before ++i moves to the matching email. Each pass therefore uses
                        // one pair: title1, email1, title2, email2 yields two addresses.
                        aAddresses.addMail( aStrings[ i ], aStrings[ ++i ] );
                    }
                }
            }
        }

        @Override
        protected void restoreState( final Bundle aSavedState )
        {
            this.Action = aSavedState.getInt( "TUiData_Action" );
            AccountPath = TResPath.decodeFromString( aSavedState.getString( "TUiData_AccountPath" ) );
            OriginPath = TResPath.decodeFromString( aSavedState.getString( "TUiData_OriginPath" ) );
            SavePath = TResPath.decodeFromString( aSavedState.getString( "TUiData_SavePath" ) );
            SnapshootOk = aSavedState.getBoolean( "TUiData_SnapshootOk" );
            adderssesFromStrings( NoEditFrom, aSavedState.getStringArray( "TUiData_NoEditFrom" ) );
            final String mOriginType = aSavedState.getString( "TUiData_NoEditOriginType" );
            // The enum comes back from the name that saveState wrote. A missing name gives null,
            // matching the null that was saved when there was no origin type.
            NoEditOriginType = ( mOriginType != null ) ? TMail.TMailOriginType.valueOf( mOriginType ) : null;
            NoEditOriginId = aSavedState.getString( "TUiData_NoEditOriginId" );
            NoEditOriginHtmlContent = aSavedState.getString( "TUiData_NoEditOriginHtmlContent" );
            adderssesFromStrings( EditTo, aSavedState.getStringArray( "TUiData_EditTo" ) );
            adderssesFromStrings( EditCc, aSavedState.getStringArray( "TUiData_EditCc" ) );
            adderssesFromStrings( EditBcc, aSavedState.getStringArray( "TUiData_EditBcc" ) );
            EditSubject = aSavedState.getString( "TUiData_EditSubject" );
            EditWantLanguage = aSavedState.getInt( "TUiData_EditWantLanguage" );
            EditHtmlContent = aSavedState.getString( "TUiData_EditHtmlContent" );
        }

        /**
         * Converts the state to types a Bundle holds: paths as encoded strings, the enum as its
         * name or null, and each address list as a flat title/email array. restoreState reads the
         * same keys back.
         */
        @Override
        protected void saveState( final Bundle aOutState )
        {
            aOutState.putInt( "TUiData_Action", this.Action );
            aOutState.putString( "TUiData_AccountPath", TResPath.encodeToString( AccountPath ) );
            aOutState.putString( "TUiData_OriginPath", TResPath.encodeToString( OriginPath ) );
            aOutState.putString( "TUiData_SavePath", TResPath.encodeToString( SavePath ) );
            aOutState.putBoolean( "TUiData_SnapshootOk", SnapshootOk );
            aOutState.putStringArray( "TUiData_NoEditFrom", adderssesToStrings( NoEditFrom ).toArray( new String[0] ) );
            aOutState.putString( "TUiData_NoEditOriginType", ( NoEditOriginType != null ) ? NoEditOriginType.name() : null );
            aOutState.putString( "TUiData_NoEditOriginId", NoEditOriginId );
            aOutState.putString( "TUiData_NoEditOriginHtmlContent", NoEditOriginHtmlContent );
            aOutState.putStringArray( "TUiData_EditTo", adderssesToStrings( EditTo ).toArray( new String[0] ) );
            aOutState.putStringArray( "TUiData_EditCc", adderssesToStrings( EditCc ).toArray( new String[0] ) );
            aOutState.putStringArray( "TUiData_EditBcc", adderssesToStrings( EditBcc ).toArray( new String[0] ) );
            aOutState.putString( "TUiData_EditSubject", EditSubject );
            aOutState.putInt( "TUiData_EditWantLanguage", EditWantLanguage );
            aOutState.putString( "TUiData_EditHtmlContent", EditHtmlContent );
        }
    }

    /**
     * TEditMailActivity implements this by attaching aListener to its send button and then showing
     * that button as the right-hand button.
     */
    public void setActivitySendButton( final TIosButton.IOnClickListener aListener );
}
