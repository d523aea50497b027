/*
 * Holds the app Context and drives the lifecycle of the business manager singletons. init first
 * builds and then initializes eleven managers in a fixed order, starting with the database
 * manager. unInit uninitializes them and then releases them, both in exactly the reverse order.
 * The static accessors return a manager only while a TBusiness instance exists, and null
 * otherwise.
 */
package com.dorraria.itlp.cycii.business;

import android.content.Context;

import com.dorraria.itlp.cycii.business.account.TAccountManager;
import com.dorraria.itlp.cycii.business.cache.TCacheManager;
import com.dorraria.itlp.cycii.business.config.TConfigManager;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.database.TDatabaseManager;
import com.dorraria.itlp.cycii.business.information.TInformationManager;
import com.dorraria.itlp.cycii.business.mail.TMailManager;
import com.dorraria.itlp.cycii.business.product.TProductManager;
import com.dorraria.itlp.cycii.business.promote.TPromoteManager;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.server.TCyCenterSever;

/**
 * 业务模块管理对象<br>
 * 此对象中统一管理各个业务模块的对象实例<br>
 *
 */
public final class TBusiness {
	
	//-------------------- private fields & methods
	private final Context FContext;	//App的Context，使用此值可以创建各种对象，如Toast等
	
	/**
	 * Every manager is constructed before any init runs, so each manager's instance() is already
	 * set when any init executes.
	 */
	private void innerInit(){
		//逐个创建各个业务管理对象
		TDatabaseManager.buildInstance(FContext);
		TConfigManager.buildInstance(FContext);
		TResourceManager.buildInstance(FContext);
		TCyCenterSever.buildInstance(FContext);
		TCacheManager.buildInstance(FContext);
		TAccountManager.buildInstance(FContext);
		TMailManager.buildInstance(FContext);
		TProductManager.buildInstance(FContext);
		TContactManager.buildInstance(FContext);
		TPromoteManager.buildInstance(FContext);
		TInformationManager.buildInstance(FContext);
		
		//逐个初始化各个业务管理对象
		TDatabaseManager.instance().init();
		TConfigManager.instance().init();
		TResourceManager.instance().init();
		TCyCenterSever.instance().init();
		TCacheManager.instance().init();
		TAccountManager.instance().init();
		TMailManager.instance().init();
		TProductManager.instance().init();
		TContactManager.instance().init();
		TPromoteManager.instance().init();
		TInformationManager.instance().init();
	}
	
	/**
	 * Mirrors innerInit in reverse, so a manager is uninitialized before any manager that was
	 * initialized ahead of it.
	 */
	private void innerUnInit(){
		//逐个反初始化各个业务管理对象
		TInformationManager.instance().unInit();
		TPromoteManager.instance().unInit();
		TContactManager.instance().unInit();
		TProductManager.instance().unInit();
		TMailManager.instance().unInit();
		TAccountManager.instance().unInit();
		TCacheManager.instance().unInit();
		TCyCenterSever.instance().unInit();
		TResourceManager.instance().unInit();
		TConfigManager.instance().unInit();
		TDatabaseManager.instance().unInit();
		
		//逐个释放各个业务管理对象
		TInformationManager.releaseInstance();
		TPromoteManager.releaseInstance();
		TContactManager.releaseInstance();
		TProductManager.releaseInstance();
		TMailManager.releaseInstance();
		TAccountManager.releaseInstance();
		TCacheManager.releaseInstance();
		TCyCenterSever.releaseInstance();
		TResourceManager.releaseInstance();
		TConfigManager.releaseInstance();
		TDatabaseManager.releaseInstance();
	}
	
	//----------------------------------------------------------------------------------
	//-------------------- public fields & methods
	private static TBusiness FInstance;	//单件对象
	
	/**
	 * These accessors check only for the TBusiness instance. They return null before buildInstance
	 * or after releaseInstance, and otherwise return whatever the manager's own instance() holds.
	 */
	public static TDatabaseManager databaseManager(){
		return (instance() != null) ? TDatabaseManager.instance() : null;
	}
	public static TConfigManager configManager(){
		return (instance() != null) ? TConfigManager.instance() : null;
	}
	public static TResourceManager resourceManager(){
		return (instance() != null) ? TResourceManager.instance() : null;
	}
	public static TAccountManager accountManager(){
		return (instance() != null) ? TAccountManager.instance() : null;
	}
	public static TMailManager mailManager(){
		return (instance() != null) ? TMailManager.instance() : null;
	}
	public static TProductManager productManager(){
		return (instance() != null) ? TProductManager.instance() : null;
	}
	public static TPromoteManager promoteManager(){
		return (instance() != null) ? TPromoteManager.instance() : null;
	}
	public static TInformationManager informationManager(){
		return (instance() != null) ? TInformationManager.instance() : null;
	}
	
	/**
	 * Keeps the Context for the lifetime of this instance. TApplication passes the Application
	 * itself.
	 */
	private TBusiness(Context aContext){
		FContext = aContext;
	}
	
	/**
	 * 初始化所有子管理对象
	 */
	public void init(){
		innerInit();
	}
	/**
	 * 反初始化所有子管理对象
	 */
	public void unInit(){
		innerUnInit();
	}
	
	/**
	 * 创建单件对象
	 * @param aContext App的Context
	 */
	public final static void buildInstance(Context aContext){
		// Replaces any previous instance without uninitializing it, so unInit must be called first
		// when rebuilding.
		FInstance = new TBusiness(aContext);
	}
	/**
	 * 释放单件对象
	 */
	public final static void releaseInstance(){
		FInstance = null;
	}
	/**
	 * 获得单件对象
	 */
	public final static TBusiness instance(){
		return FInstance;
	}
}
