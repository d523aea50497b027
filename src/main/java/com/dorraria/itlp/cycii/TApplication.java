/*
 * Sets up process-wide services when the app starts and tears the business layer down when it
 * terminates. Startup disables HTTP keep-alive, builds and initializes the TBusiness singleton,
 * configures and starts the Tencent MTA statistics SDK, and then starts JPush. initMTAConfig reads
 * the server type through TBusiness.configManager(), so it has to run after TBusiness has been
 * built and initialized.
 */
package com.dorraria.itlp.cycii;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.utils.I18n;

/**
 * 自定义的Application<br>
 * 初始化和反初始化App的业务模块管理对象TBusiness
 * 
 */
public final class TApplication extends Application {
	@Override
	public void onCreate() {
		//强行关闭HTTP的KeepAlive
		System.setProperty("http.keepAlive", "false");
		
		// buildInstance must come before init, because init and every static manager accessor go
		// through the stored singleton.
		TBusiness.buildInstance(this);
		TBusiness.instance().init();

		// Placed after TBusiness init because it reads the server type from the config manager,
		// which that init creates.
		initMTAConfig();

		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(this);
	}

	@Override
	public void onTerminate() {
		// unInit has to run before releaseInstance, since instance() returns null once the
		// singleton is released.
		TBusiness.instance().unInit();
		TBusiness.releaseInstance();
	}
	
	private void initMTAConfig(){
		int mAppServerType = TBusiness.configManager().getAppServerType();
		
		Log.d("initMTAConfig","mAppServerType = " + mAppServerType);
		
		// A server type of 1 selects the release key, and debug logging then follows
		// BuildConfig.DEBUG. Any other value selects the test key, forces debug on and sets a test
		// install channel.
		boolean isReleaseVersion = mAppServerType == 1;
		
		String mAppKey;
		if(isReleaseVersion)
		{
			mAppKey = "MTA_APP_KEY_RELEASE";
			StatConfig.setDebugEnable(BuildConfig.DEBUG);
			StatConfig.setAutoExceptionCaught(true);  
			StatConfig.setAppKey(this, mAppKey);  
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}else{
			mAppKey = "MTA_APP_KEY_TEST";
			StatConfig.setDebugEnable(true);
			StatConfig.setAutoExceptionCaught(true);  
			StatConfig.setAppKey(this, mAppKey);
			StatConfig.setInstallChannel(this, I18n.i18n("测试"));
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}
		
		
		// A start failure surfaces as MtaSDkException and is only logged, so app startup continues
		// without statistics.
		try{
			boolean mRet = StatService.startStatService(this, mAppKey, "2.0.0");
			Log.d("MTA","startStatService: " + mRet);
		}catch(MtaSDkException e){
			Log.d("MTA","MTA start failed: ()" + e.getLocalizedMessage());
		}
		
	}
}
