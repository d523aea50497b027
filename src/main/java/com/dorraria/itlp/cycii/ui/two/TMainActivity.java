/*
 * Hosts the home screen: a spinner of the locally stored accounts and buttons that open the
 * promote, product, mail, contact and config screens for the chosen account. The account list
 * comes from the resource manager as a visitor set on the adapter, and FAccountPath holds the
 * chosen account, which the buttons pass on and which is saved to and restored from the instance
 * state bundle. Each resume sends a rate-limited heartbeat, refreshes the list, reselects an
 * account and registers for account resource changes, which the matching pause unregisters. A
 * daemon timer started in onCreate checks for a newer app version and is cancelled in onDestroy.
 */
package com.dorraria.itlp.cycii.ui.two;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.account.TAccountManager;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.jpush.TJPushReceiver;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.two.config.normal.TConfigActivity;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactMainListActivity;
import com.dorraria.itlp.cycii.ui.two.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.two.product.list.TProductListActivity;
import com.dorraria.itlp.cycii.ui.two.promote.list.TPromoteTemplateListActivity;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TAppUpdateInfo;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TMainActivity extends TIosActivity implements IResChangedObserver {
	private IcsSpinner FCtlAccountSpinner;
	
	TResVisitorAdapter FAccountAdapter;
	
	/**
	 * Null while no account is chosen; every feature button except config does nothing then.
	 */
	TResPath FAccountPath; // 当前显示的帐户
	
	private String FAccountResChangedObserverHandle; //账户资源改变的监听者Handle

	/** 通知服务器 */	
	boolean FNotifyServerHeartbeatOk;
	/**
	 * Time of the last finished heartbeat attempt, successful or not, in epoch milliseconds; 0
	 * means no attempt has finished in this instance, and together with FNotifyServerHeartbeatOk
	 * it selects the 24-hour or the 60-second wait.
	 */
	long FNotifyServerHeartbeatLastTime;
	
	/** 定时检查新软件版本 */
	private Timer FNewAppCheckTimer;
	private TimerTask FNewAppCheckTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 创建适配器
		FAccountAdapter = new TResVisitorAdapter(this);
		// Every item uses the single view type 0; each account path is looked up as a local
		// account and shown as "Caption : Email".
		FAccountAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {
			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public int getObjectViewType(Object aObject) {
				return 0;
			}

			@Override
			public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater,
					ViewGroup aParent) {
				// 创建View
				View view;
				TAccount mAccount = TAccountManager.instance().getLocalAccount((TResPath)aObject);
				String txtInfo = String.format("%s : %s", mAccount.Caption, mAccount.Email);
				// The drop-down row also ticks its check box when its object is the very object
				// the spinner currently has selected.
				if (aDropDown) {
					view = aLayoutInflater.inflate(R.layout.two_activity_main_spinner_dropdownitem, aParent, false);
					((TextView)view.findViewById(R.id.two_activity_main_spinner_dropdownitem_txtInfo)).setText(txtInfo);
					((CheckedTextView)view.findViewById(R.id.two_activity_main_spinner_dropdownitem_cbselect))
						.setChecked(FCtlAccountSpinner.getSelectedItem() == aObject);
				} else {
					view = aLayoutInflater.inflate(R.layout.two_activity_main_spinner_item, aParent, false);
					((TextView)view.findViewById(R.id.two_activity_main_spinner_dropdownitem_txtInfo)).setText(txtInfo);
				}
				return view;
			}

			@Override
			public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
				return false;
			}
		});
		
		setTopVisible(false);
		// 界面布局
		setContentView(R.layout.two_activity_main);
		
		FCtlAccountSpinner = (IcsSpinner)findViewById(R.id.spinner1);
		FCtlAccountSpinner.setAdapter(FAccountAdapter);
		FCtlAccountSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
				// Saves the last segment of the chosen path as the default account id, so
				// ui_updateAccount and later launches select the same account.
				TResPath mPath = FAccountAdapter.getItemResPath(position);
				ctrl_setAccountPath(mPath);

				// 设置默认的帐号
				TBusiness.configManager().DefaultAccountResId = mPath.last();
				TBusiness.configManager().save();
				
				// 更新版面
				ui_updateAll();
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
				ctrl_setAccountPath(null);
				
				// 更新版面
				ui_updateAll();
			}
		});
		
		// 初始化状态
		if (savedInstanceState == null) {
			// 新版软件检测
			initNewAppCheck();
			
			// 清除Temp文件夹
			TBusiness.databaseManager().clearTempDirector();
			
			// 设置当前帐号
			ctrl_setAccountPath(TUiUtils.defaultAccountPath(null));
		} else {
			// On recreation only the account path comes back from the bundle; the temp folder is
			// cleared only on a fresh start.
			restoreModelState(savedInstanceState);
			
			// 新版软件检测
			initNewAppCheck();
		}
	}
	
	// 新版软件检测
	private void initNewAppCheck() {
		// The guard keeps one timer per activity instance.
		if (FNewAppCheckTimer == null) {
			// A daemon timer, so its thread does not keep the process alive.
			FNewAppCheckTimer = new Timer("新版本检测定时器", true);
			FNewAppCheckTimerTask = new TimerTask() {
				@Override
				public void run() {
					final TError aError = null;
					TError.makeOk(aError);
					// 检查版本升级
					TAppUpdateInfo mAppUpdateInfo = TBusiness.configManager().getAppUpdateInfo(0, aError);
					if (mAppUpdateInfo != null) {
						// Compares the server's update info with the running version; nothing is
						// shown unless OldFlag is set, and ForceFlag only changes the wording.
						final TAppUpdateInfo.TCheckVersionResult mResult = mAppUpdateInfo.checkVersion(TBusiness.configManager().appCurrVersion());
						if (mResult.OldFlag) {
							String mDescribe;
							String mNewVersion = mResult.Version.toString();
							if (mResult.ForceFlag) {
								mDescribe = String.format("发现新版本(%s)，必须更新到此版本，才能正常使用。", mNewVersion);
							} else {
								mDescribe = String.format("发现新版本(%s)，请更新。", mNewVersion);
							}
							final String mFinalDescribe = mDescribe;
							// The task runs on the timer thread, so the toast is posted to the UI
							// thread.
							TMainActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(TMainActivity.this, mFinalDescribe, Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}
			};
			// First check 10 s after scheduling, then every 12 hours (12 × 60 × 60 × 1000 =
			// 43,200,000 ms).
			FNewAppCheckTimer.schedule(FNewAppCheckTimerTask, 10000, 12 * 60 * 60 * 1000);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		// Stores FAccountPath under "AccountPath" for restoreModelState to decode.
		saveModelState(aOutState);
	}
	
	@Override
	protected void onResume() {
		// The heartbeat captures FAccountPath as it stands before the refresh below, which may
		// replace it.
		super.onResume();

		// 通知在线时间, 每天最少提交一次
		ctrl_notifyServerHeartbeat();
		
		// 刷新帐户列表
		ctrl_refreshAccount();

		// 更新界面
		ui_updateAll();
		
        //监听账户资源的改变 
        FAccountResChangedObserverHandle = TBusiness.resourceManager().registerResChangedObserver(
        		TBusiness.accountManager().getFolderPath(), TResType.Account, true, this);
	}
	
	/**
	 * Releases the handle saved by onResume, so each resume and pause pair registers and removes
	 * one observer.
	 */
	@Override
	protected void onPause() {
        //取消监听账户资源的改变 
		TBusiness.resourceManager().unRegisterResChangedObserver(FAccountResChangedObserverHandle);
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops all further version checks once the activity is gone.
		if (FNewAppCheckTimer != null) {
			FNewAppCheckTimer.cancel();
			FNewAppCheckTimer = null;
			FNewAppCheckTimerTask = null;
		}
		
		super.onDestroy();
	}

    // 处理IResChangedObserver接口
	@Override
	public void resourceChanged(TResPath aPath, TResType aType) {
		// A change in the set of accounts rebuilds the list and reselects; an edit to one account
		// (resourceModified) only redraws the rows.
		if (aType == TResType.Account) {
			// 刷新帐户列表
			ctrl_refreshAccount();
			
			// 更新界面
			ui_updateAccount();
		}
	}
	
	@Override
	public void resourceModified(TResPath aPath, TResId aResId) {
		// 检查资源修改
		if (aResId != null) {
			TResType mType = aResId.Type;
			if (mType == TResType.Account) {
				// 帐户信息改变更新
				ctrl_notifyAccountChanged();
			}
		}
	}

    // 处理UI控件事件
	public void promoteButtonOnClick(View aView) {
		// Feature screens need an account, so taps are ignored while none is chosen.
		if (FAccountPath != null) {
			Intent mIntent = TPromoteTemplateListActivity.newIntent(TMainActivity.this, FAccountPath);
			startActivity(mIntent);
		}
	}
	
	public void productButtonOnClick(View aView) {
		if (FAccountPath != null) {
			Intent mIntent = TProductListActivity.newIntent(this, FAccountPath);
			startActivity(mIntent);
		}
	}
	
	public void mailButtonOnClick(View aView) {
		if (FAccountPath != null) {
			Intent mIntent = TMailListActivity.newIntent(this, FAccountPath);
			startActivity(mIntent);
		}
	}
	
	public void contactButtonOnClick(View aView) {
		if (FAccountPath != null) {
			Intent mIntent = TContactMainListActivity.newIntent(this, FAccountPath);
			startActivity(mIntent);
		}
	}
	
	public void configButtonOnClick(View aView) {
		Intent mIntent = new Intent(this, TConfigActivity.class);
		startActivity(mIntent);
	}
	
	// -------------------------------------------------------------
	private int indexOfAccountAdapter(TResPath aPath) {
		// Linear search comparing with TResPath.equalsPath; returns -1 for a null path or one not
		// in the list.
		if (aPath != null) {
			int mCount = FAccountAdapter.getCount();
			for (int i = 0; i < mCount; ++i) {
				if (TResPath.equalsPath(FAccountAdapter.getItemResPath(i), aPath)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	// -------------------------------------------------------------
	private void restoreModelState(Bundle aSavedState) {
		FAccountPath = TResPath.decodeFromString(aSavedState.getString("AccountPath"));
	}

	private void saveModelState(Bundle aOutState) {
		aOutState.putString("AccountPath", TResPath.encodeToString(FAccountPath));
	}

	// -------------------------------------------------------------
	// 更新界面
	private void ui_updateAll() {
		ui_updateAccount();
	}

	// 更新界面-帐户
	private void ui_updateAccount() {
		// 更新列表
		FAccountAdapter.notifyDataSetChanged();
		
		// 更新选择
		if (FAccountAdapter.getCount() > 0) {
			if (TBusiness.configManager().DefaultAccountResId != null) {
				// A stored default takes precedence over FAccountPath; its full path is the
				// account folder path plus the id, the reverse of mPath.last() in the selection
				// listener.
				TResPath mDefaultResPath = TBusiness.accountManager().getFolderPath().append(TBusiness.configManager().DefaultAccountResId);
				int mDefaultPos = indexOfAccountAdapter(mDefaultResPath);
				FCtlAccountSpinner.setSelection(mDefaultPos);
			} else {
				int mOldPos = FCtlAccountSpinner.getSelectedItemPosition();
				int mNewPos = indexOfAccountAdapter(FAccountPath);
				// Without a default, FAccountPath must be one of the listed accounts, otherwise
				// this throws; the spinner is moved only when the position differs.
				if (mNewPos == -1) {
					throw new RuntimeException();
				} else if (mNewPos != mOldPos) {
					FCtlAccountSpinner.setSelection(mNewPos);
				}
			}
		} else {
			// An empty list with an account still chosen throws; with none chosen, the config
			// screen opens in add mode so the first account can be created.
			if (FAccountPath != null) {
				throw new RuntimeException();
			} else {
				// 转到帐户配置界面, 添加帐户
				Intent mIntent = new Intent(this, TConfigActivity.class);
				mIntent.putExtra("AddMode", true);
				startActivity(mIntent);
			}
		}
	}
	
	// -------------------------------------------------------------
	// 刷新账户
	private void ctrl_refreshAccount() {
		TResourceManager mResourceManager = TBusiness.resourceManager();
		// Lists the account resources under the account folder and hands the resulting visitor to
		// the adapter.
		IResVisitor mVisitor = mResourceManager.list(TBusiness.accountManager().getFolderPath(), TResType.Account, null, null);		
		FAccountAdapter.setVisitor(mVisitor);
		FAccountAdapter.notifyDataSetChanged();
		// Keeps the current account while a local account still exists for it; otherwise takes
		// TUiUtils' default from the new list.
		if (FAccountPath == null || !TBusiness.accountManager().localAccountExist(FAccountPath)) {
			TResPath mPath = TUiUtils.defaultAccountPath(mVisitor);
			ctrl_setAccountPath(mPath);
		}

		// 更新推送通知帐户
		TResPath[] mPaths;
		// Copies every listed path into an array for the push receiver in list order, e.g. three
		// accounts give three entries; a null visitor gives an empty array.
		if (mVisitor == null) {
			mPaths = new TResPath[0];
		} else {
			mPaths = new TResPath[mVisitor.count()];
			for (int i = 0; i < mVisitor.count(); ++i) {
				mVisitor.moveTo(i);
				mPaths[i] = mVisitor.current();
			}
		}
		TJPushReceiver.setAccounts(getApplicationContext(), mPaths);
	}
	
	private void ctrl_notifyAccountChanged() {
		// Only redraws the rows so edited captions or emails appear; the list and selection stay
		// as they are.
		FAccountAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Net effect is FAccountPath = aPath, null included; the spinner and the saved default are not
	 * touched.
	 */
	private void ctrl_setAccountPath(TResPath aPath) {
		FAccountPath = null;
		if (aPath != null) {
			FAccountPath = aPath;
		}
	}
	
	// -------------------------------------------------------------
	// 通知在线时间
	private void ctrl_notifyServerHeartbeat() {
		// 间隔多久提交一次
		if (FNotifyServerHeartbeatOk) {
			// After a success nothing is sent until 24 hours (86,400,000 ms) have passed: success
			// at T skips resumes before T+24h, and a later resume clears the flag and sends.
			if (FNotifyServerHeartbeatLastTime + 24 * 60 * 60 * 1000 > System.currentTimeMillis()) {
				return;
			}
			FNotifyServerHeartbeatOk = false;
		} else {
			// After a failure, retries wait at least 60 s from the last attempt; with no finished
			// attempt yet the call goes straight to sending.
			if (FNotifyServerHeartbeatLastTime != 0) {
				if (FNotifyServerHeartbeatLastTime + 60 * 1000 > System.currentTimeMillis()) {
					return;
				}
			}
		}

		// 后台处理
		final TResPath mAccountPath = FAccountPath;
		// The server call runs in executing, and the fields are updated in completion for the
		// account captured above.
		TUiUtils.progressInBackground(null, new IProgress() {
			private boolean FRet;
			
			@Override
			public void executing(Handler aUiHandler) {
				FRet = TBusiness.configManager().notifyServerHeartbeat(mAccountPath, "Main");
			}
			
			@Override
			public void completion() {
				// Both outcomes record the time, so the next attempt waits 24 hours after a
				// success or 60 s after a failure.
				if (FRet) {
					FNotifyServerHeartbeatOk = true;
					FNotifyServerHeartbeatLastTime = System.currentTimeMillis();
				} else {
					FNotifyServerHeartbeatLastTime = System.currentTimeMillis();
				}
			}
		});
	}
}
