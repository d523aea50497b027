/*
 * Hosts the home screen: an account spinner plus buttons that open the promote template, product,
 * mail and contact lists for the chosen account, and a config screen. The chosen account lives in
 * FAccountPath; the ctrl_ methods change it and the adapter, then the ui_ methods push it to the
 * spinner. Each onResume relists accounts and registers for account resource events, and the
 * handle from that registration is released in onPause. The resourceChanged and resourceModified
 * callbacks then relist or just redraw while the screen is resumed. The chosen path survives
 * recreation through the saved-state Bundle.
 */
package com.dorraria.itlp.cycii.ui.one;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.one.config.normal.TConfigActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactMainListActivity;
import com.dorraria.itlp.cycii.ui.one.product.list.TProductListActivity;
import com.dorraria.itlp.cycii.ui.one.promote.list.TPromoteTemplateListActivity;
import com.dorraria.itlp.cycii.ui.two.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public class TMainActivity extends TFragmentActivity
    implements IResChangedObserver
{

    public TMainActivity()
    {
        super();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter is built before the layout so the spinner can be bound to it immediately
        // below.
        FAccountAdapter = new TResVisitorAdapter(this);
        // 设置界面布局
        setContentView(R.layout.one_activity_main);
        
        // 账号下拉列表
        FCtlAccountSpinner = (IcsSpinner) findViewById(R.id.spinner1);
        FCtlAccountSpinner.setAdapter(FAccountAdapter);
        FCtlAccountSpinner.setOnItemSelectedListener(
            new IcsAdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(IcsAdapterView<?> parent, View view,
                    int position, long id)
                {
                    // The adapter maps the spinner position back to an account path; the model is
                    // set first so ui_updateAll finds that path at the same index and makes no
                    // further setSelection call.
                    TResPath mPath = FAccountAdapter.getItemResPath(position);
                    ctrl_setAccountPath(mPath);
                    ui_updateAll();
                }

                @Override
                public void onNothingSelected(IcsAdapterView<?> parent)
                {
                    ctrl_setAccountPath(null);
                    ui_updateAll();
                }
           }
        );

        // 将界面展示数据更新
        if (savedInstanceState == null)
        {
            // Only a fresh start loads config and picks a default account; after recreation the
            // saved path is used instead, and onResume still relists and checks it.
            initCondfigInBackground();
            ctrl_setAccountPath(TUiUtils.defaultAccountPath(null));
        }
        else
        {
            restoreModelState(savedInstanceState);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle aOutState)
    {
        super.onSaveInstanceState(aOutState);
        saveModelState(aOutState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Relisting before the first UI update gives the adapter current data and replaces a path
        // whose local account no longer exists.
        ctrl_refreshAccount();
        ui_updateAll();
        // The handle is kept so onPause can unregister exactly this observer.
        FAccountResChangedObserverHandle = TBusiness.resourceManager().registerResChangedObserver(
            TBusiness.accountManager().getFolderPath(),
            TResType.Account,
            true,
            this
        );
    }

    @Override
    protected void onPause()
    {
        // Unregistering here pairs with the registration in onResume, so account events reach this
        // activity only while it is resumed.
        TBusiness.resourceManager().unRegisterResChangedObserver(
            FAccountResChangedObserverHandle
        );
        super.onPause();
    }

    @Override
    public void resourceChanged(TResPath aPath, TResType aType)
    {
        // Events for other resource types are ignored.
        if (aType == TResType.Account)
        {
            // A change in the account set needs a new listing, which may also replace a removed
            // current account, before the spinner is synced.
            ctrl_refreshAccount();
            ui_updateAccount();
        }
    }

    @Override
    public void resourceModified(TResPath aPath, TResId aResId)
    {
        // A modified account keeps its place in the listing, so only a redraw of the adapter is
        // needed.
        if ((aResId != null) && (aResId.Type == TResType.Account))
        {
            ctrl_notifyAccountChanged();
        }
    }

    // 导购
    public void promoteButtonOnClick(View aView)
    {
        // Without a chosen account the button does nothing.
        if (FAccountPath != null)
        {
            Intent mIntent = TPromoteTemplateListActivity.newIntent(this, FAccountPath);
            startActivity(mIntent);
        }
    }

    // 产品
    public void productButtonOnClick(View aView)
    {
        if (FAccountPath != null)
        {
            Intent mIntent = TProductListActivity.newIntent(this, FAccountPath);
            startActivity(mIntent);
        }
    }
    
    // 邮件
    public void mailButtonOnClick(View aView)
    {
        if (FAccountPath != null)
        {
            Intent mIntent = TMailListActivity.newIntent(this, FAccountPath);
            startActivity(mIntent);
        }
    }

    // 客户
    public void contactButtonOnClick(View aView)
    {
        if (FAccountPath != null)
        {
            Intent mIntent = TContactMainListActivity.newIntent(this, FAccountPath);
            startActivity(mIntent);
        }
    }
    
    //account and config 
    public void configButtonOnClick(View aView) {
    	// Unlike the other buttons this one needs no account and always starts the config screen.
    	Intent mIntent = new Intent(this, TConfigActivity.class);
    	startActivity(mIntent);
    }

    // Get account path index from account adapter, return -1 when not exist
    private int indexOfAccountAdapter(TResPath aPath)
    {
        // A linear scan returns the first matching position; for example, with three accounts
        // where the path equals item 1, the result is 1, and a null or unlisted path gives -1.
        if (aPath != null)
        {
            int mCount = FAccountAdapter.getCount();
            for (int i = 0; i < mCount; i++)
            {
                if (TResPath.equalsPath(FAccountAdapter.getItemResPath(i), aPath))
                {
                    return i;
                }
            }
            return -1;
        }
        else
        {
            return -1;
        }
    }

    // 从服务器获取配置
    private void initCondfigInBackground()
    {
        TUiUtils.progressInBackground(
            null,
            new IProgress()
            {
                private boolean result = false;

                @Override
                public void executing(Handler aUiHandler)
                {
                    result = true;
                }

                @Override
                public void completion()
                {
                    // completion reads the flag that executing set, so the alert appears only when
                    // executing did not mark success.
                    if (!result)
                    {
                        new AlertDialog.Builder(TMainActivity.this)
                            .setTitle("失败")
                            .setMessage("获取服务器配置失败")
                            .setPositiveButton("确定", null)
                            .create().show();
                    }
                }
            }
        );
    }

    // 账号资源变化侦听者
    private String FAccountResChangedObserverHandle;

    // 账号列表控件适配器
    TResVisitorAdapter FAccountAdapter;

    // 账号资源对应控件
    private IcsSpinner FCtlAccountSpinner;

    // 邮箱跟资源
    TResPath FAccountPath;

    // 从Bundle恢复UI状态
    // aSavedState 保存有UI状态的Bundle
    private void restoreModelState(Bundle aSavedState)
    {
        // The path is rebuilt from the string written by saveModelState under the same key.
        FAccountPath = TResPath.decodeFromString(aSavedState.getString("AccountPath"));
    }

    // 保存UI状态到Bundle
    // aOutState 需要保存UI状态的Bundle
    private void saveModelState(Bundle aOutState)
    {
        aOutState.putString("AccountPath", TResPath.encodeToString(FAccountPath));
    }

    // 从模型（即内部数据结构）更新整个UI界面
    private void ui_updateAll()
    {
        ui_updateAccount();
    }

    // 从模型更新用户界面中的Account部分
    private void ui_updateAccount()
    {
        // The adapter is redrawn before positions are read so indices match its current data.
        FAccountAdapter.notifyDataSetChanged();
        if (FAccountAdapter.getCount() > 0)
        {
            int mOldPos = FCtlAccountSpinner.getSelectedItemPosition();
            int mNewPos = indexOfAccountAdapter(FAccountPath);
            // An empty adapter must come with a null path and a non-empty one with a listed path;
            // ctrl_refreshAccount keeps this by picking a default from the same listing, and
            // breaking it throws.
            if (mNewPos == -1)
            {
                throw new RuntimeException();
            }
            // setSelection is skipped when the spinner already shows the position, so a user's own
            // selection does not trigger a redundant selection.
            if (mNewPos != mOldPos)
            {
                FCtlAccountSpinner.setSelection(mNewPos);
            }
        }
        else
        {
            if (FAccountPath != null)
            {
                throw new RuntimeException();
            }
        }
    }

    // 控制层函数，实际进行刷新
    private void ctrl_refreshAccount()
    {
        TResourceManager mResourceManager = TBusiness.resourceManager();

        // 刷新账号
        IResVisitor mVisitor = mResourceManager.list(
            TBusiness.accountManager().getFolderPath(),
            TResType.Account,
            null,
            null);
        // The visitor from the listing becomes the adapter's data source, so adapter positions
        // follow this listing.
        FAccountAdapter.setVisitor(mVisitor);
        FAccountAdapter.notifyDataSetChanged();
        // The current path is replaced when none is chosen or its local account is gone, with a
        // default chosen from the same listing.
        if (
            (FAccountPath == null) ||
            !TBusiness.accountManager().localAccountExist(FAccountPath)
        )
        {
            TResPath mPath = TUiUtils.defaultAccountPath(mVisitor);
            ctrl_setAccountPath(mPath);
        }
    }

    // 控制层函数，通知邮箱数据变化
    private void ctrl_notifyAccountChanged()
    {
        FAccountAdapter.notifyDataSetChanged();
    }

    // 控制函数，设置当前账号
    private void ctrl_setAccountPath(TResPath aPath)
    {
        // The net effect is a plain assignment, with null clearing the choice.
        FAccountPath = null;
        if (aPath != null)
        {
            FAccountPath = aPath;
        }
    }

}
