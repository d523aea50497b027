/*
 * Hosts the mail editor: newIntent puts an encoded resource path and an integer action into the
 * intent, and displayFirstFragment decodes them, seeds TUiData through initOne and then adds a
 * TEditMailFragment. The send button built during field setup gets its listener and its right-hand
 * place only when setActivitySendButton is called.
 */
package com.dorraria.itlp.cycii.ui.two.mail.edit;

import android.content.Context;
import android.content.Intent;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyActivity;
import com.dorraria.itlp.cycii.ui.two.mail.edit.fragment.IEditMailActivity;
import com.dorraria.itlp.cycii.ui.two.mail.edit.fragment.TEditMailFragment;

public class TEditMailActivity
extends TModifyActivity<IEditMailActivity.TUiData>
implements IEditMailActivity
{
    private TIosButton  FCtlSendButton;

    @Override
    protected void onInitField()
    {
        super.onInitField();
        setUiData( new IEditMailActivity.TUiData() );
        // Built during field setup so that setActivitySendButton, which assigns the listener field
        // directly, finds a non-null button.
        FCtlSendButton  = new TIosButton( "发送", false, null );
    }

    @Override
    protected void displayFirstFragment()
    {
        final Intent    mIntent = getIntent();
        final TResPath  mPath = TResPath.decodeFromString( mIntent.getStringExtra( "Path" ) );
        // A missing Action extra reads as 0, so initOne takes its default branch: no origin path,
        // with drafts saved under the account path.
        final int       mAction = mIntent.getIntExtra( "Action", 0 );
        uiData().initOne( mPath, mAction );

        final TEditMailFragment mFragment = TEditMailFragment.newInstance();
        addFragment( mFragment );
    }

    @Override
    protected void setTopBottomDefault()
    {
        super.setTopBottomDefault();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void setActivitySendButton( final TIosButton.IOnClickListener aListener )
    {
        FCtlSendButton.OnClickListener  = aListener;
        setRightButton( FCtlSendButton );
    }

    public static Intent newIntent( final Context aContext, final TResPath aPath, final int aAction )
    {
        final Intent    mIntent = new Intent( aContext, TEditMailActivity.class );
        mIntent.putExtra( "Path", TResPath.encodeToString( aPath ) );
        mIntent.putExtra( "Action", aAction );
        return mIntent;
    }
}
