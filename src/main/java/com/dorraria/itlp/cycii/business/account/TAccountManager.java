/*
 * Manages locally stored accounts and exposes them as nodes in the resource tree. init registers
 * two visitor factories with TResVisitorFactoryDictionary: one for the single account-folder node
 * at the root, and one that lists accounts under that folder. Local load, save and delete go
 * through TPackageDatabaseOpertion, and successful changes are announced through the dictionary's
 * notifyChanged or notifyModified. Server-side checks, registration and edits are delegated to
 * TPackageServerOpertion. getFolderPath reads the folder factory, so it only works between init
 * and unInit.
 */
package com.dorraria.itlp.cycii.business.account;

import android.content.Context;

import com.dorraria.itlp.cycii.business.resource.factory.TArrayResVisitor;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryBase;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryDictionary;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 用户账户管理对象<br>
 * 提供管理用户账户信息的功能<br>
 * <br>
 */
public final class TAccountManager {
	//-------------------- private fields & methods
	private final Context FContext;	//App的Context
	
	/**
	 * Both factories are non-null only between init and unInit. innerInit and innerUnInit use that
	 * to detect a wrong call order.
	 */
	private TFolderResVisitorFactory FFolderResVisitorFactory;
	private TResVisitorFactory FResVisitorFactory;
	
	private void innerInit(){
		// A second init without unInit throws RuntimeException, and so does unInit without a prior
		// init.
		if( (FFolderResVisitorFactory != null) || (FResVisitorFactory != null)){
			throw new RuntimeException();
		}
		FFolderResVisitorFactory = new TFolderResVisitorFactory();
		FResVisitorFactory = new TResVisitorFactory();

		TResVisitorFactoryDictionary.registerResVisitorFactory(
				TResType.AccountFolder,
				FFolderResVisitorFactory);
		
		TResVisitorFactoryDictionary.registerResVisitorFactory(
				TResType.Account,
				FResVisitorFactory);
	}
	
	private void innerUnInit(){
		if( (FFolderResVisitorFactory == null) || (FResVisitorFactory == null)){
			throw new RuntimeException();
		}
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(
				TResType.AccountFolder, 
				FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(
				TResType.Account, 
				FResVisitorFactory);
		
		FFolderResVisitorFactory = null;
		FResVisitorFactory = null;
	}
	
//------------------------------------------------------------------------------------------
	//-------------------- public fields & methods
	private static TAccountManager FInstance;	//单件对象
	
	/**
	 * Read from the database on every call, so a newly created account visitor sees the current
	 * set of accounts.
	 */
	private List<TResId> getAccountResIdList(){
		return TPackageDatabaseOpertion.getResIdList();
	}
	
	public TAccount createAccount(){
		return new TAccount();
	}
	
	/**
	 * 从本地取得一个账户< br>
	 * 此账户的信息可能没有最新<br>
	 * @param aPath	待获取的用户账户的路径
	 * @return		返回获取到的账户，如果返回null，则表示获取失败
	 */
	public TAccount getLocalAccount(TResPath aPath){
		return TPackageDatabaseOpertion.load(aPath);
	}
	
	/**
	 * 保存账户的信息到本地<br>
	 * @param aPath		待保存的用户账户的路径
	 * @param aAccount	待保存的用户账户
	 * @return			返回true，表示保存成功，否则表示保存失败
	 */
	public boolean saveLocalAccount(TResPath aPath, TAccount aAccount){
		boolean mRet = false;
		// Save result 1 means a new row, which triggers a list change on the parent folder. Result
		// 2 means an update, which triggers a modify notice for that one entry. Any other value
		// returns false and sends no notification.
		int ret = TPackageDatabaseOpertion.save(aPath, aAccount);
		switch(ret){
		default:
			break;
		case 1:	//新插入
			TResVisitorFactoryDictionary.notifyChanged(
					aPath.parent(), 
					TResType.Account);
			mRet = true;
			break;
		case 2:	//已更新
			TResVisitorFactoryDictionary.notifyModified(
					aPath.parent(), 
					aPath.last());
			mRet = true;
			break;
		}
		return mRet;
	}
	
	/**
	 * 检查本地是否有该账户的信息<br>
	 * @param aPath	待检查的账户的路径
	 * @return		返回true，表示本地有该账户信息，否则表示本地没有该账户信息
	 */
	public boolean localAccountExist(TResPath aPath){
		return TPackageDatabaseOpertion.exist(aPath);
	}
	
	/**
	 * 检查本地是否有该账户的信息<br>
	 * @param aEmail	待检查的账户的Email地址
	 * @return		如果本地有该账户信息，则返回该账户的路径，否则返回null
	 */
	public TResPath localAccountPathByEmail(String aEmail){
		TResId mResId = TPackageDatabaseOpertion.resIdByEmail(aEmail);
		// A found id is appended to the account-folder path, giving a two-level path of the folder
		// id followed by the account id.
		return (mResId == null) ? null : getFolderPath().append(mResId);
	}
	
	/**
	 * 删除本地指定账户的信息<br>
	 * @param aPath	指定待删除的账户的路径
	 * @return		删除成功，则返回true，否则返回false
	 */
	public boolean deleteAccount(TResPath aPath){
		// Listeners are notified only when the delete succeeded.
		boolean mRet = TPackageDatabaseOpertion.delete(aPath);
		if(mRet){
			TResVisitorFactoryDictionary.notifyChanged(
					aPath.parent(), TResType.Account);
		}
		return mRet;
	}
	
	/**
	 * 获取服务器中有关指定Email地址的账户信息<br>
	 * 如果返回值TError.code != TErrorCode.Ok，则表示获取服务器中的账户信息过程中发生错误
	 * @param aEmail	指定的Email地址
	 * @param aError	错误信息
	 * @return			返回获取到的账户信息
	 */
	public TResult.TAccountOfServerByEmailResult 
	accountOfServerByEmail(String aEmail, TError aError){
		return TPackageServerOpertion.accountOfServerByEmail(aEmail, aError);
	}
	
	/**
	 * 向中心服务器提交一个用户账户信息，由中心服务器检查该用户和密码是否有效<br>
	 * 如果返回值TError.code != TErrorCode.Ok，则表示提交到中心服务器的过程中发生错误
	 * @param aAccountResId	指定待检查的账户的Id
	 * @param aAccount	待检查的账户
	 * @param aError	错误信息
	 * @return			返回中心服务器处理提交的信息的结果
	 */
	public TResult.TServerError verifyServerPassword(
			TResId aAccountResId, 
			TAccount aAccount, 
			TError aError)
	{
		return TPackageServerOpertion.verifyServerPassword(
				aAccountResId, aAccount, aError);
	}
	
	/**
	 * 向中心服务器注册一个用户账户<br>
	 * 如果返回值TError.code != TErrorCode.Ok，则表示提交到中心服务器的过程中发生错误
	 * @param aAccount	待注册的账户
	 * @param aError	错误信息
	 * @return			返回中心服务器处理提交的信息的结果
	 */
	public Object addServerAccount(
			TAccount aAccount, 
			TError aError)
	{
		return TPackageServerOpertion.addServerAccount(aAccount, aError);
	}
	
	/**
	 * 向中心服务器修改一个用户账户<br>
	 * 如果返回值TError.code != TErrorCode.Ok，则表示提交到中心服务器的过程中发生错误
	 * @param aAccountId 待修改的账户Id
	 * @param aAccount	待修改的账户
	 * @param aError	错误信息
	 * @return			返回中心服务器处理提交的信息的结果
	 */
	public TResult.TServerError modifyServerAccount(
			TResId aAccountId,
			TAccount aAccount, 
			TError aError)
	{
		return TPackageServerOpertion.modifyServerAccount(
				aAccountId, aAccount, aError);
	}
	
	/**
	 * 获得账户文件夹的路径
	 */
	public TResPath getFolderPath(){
		// Requires init. Before init or after unInit the folder factory is null and this call
		// throws NullPointerException.
		return FFolderResVisitorFactory.FPath;
	}
	
	private TAccountManager(Context aContext){
		FContext = aContext;
	}
	
	/**
	 * 初始化账户管理对象
	 */
	public void init(){
		innerInit();
	}
	
	/**
	 * 反初始化账户管理对象
	 */
	public void unInit(){
		innerUnInit();
	}

	/**
	 * 创建账户管理单件对象
	 * @param aContext App的Context
	 */
	public final static void buildInstance(Context aContext){
		FInstance = new TAccountManager(aContext);
	}
	/**
	 * 释放账户管理单件对象
	 */
	public final static void releaseInstance(){
		FInstance = null;
	}
	/**
	 * 获得账户管理单件对象
	 */
	public final static TAccountManager instance(){
		return FInstance;
	}
	
	//-------------------- private inner types
	/**账户文件夹资源访问者工厂*/
	private final class TFolderResVisitorFactory extends TResVisitorFactoryBase{
		/**
		 * A single folder id of type AccountFolder with key "0". FPath is the one-element path
		 * built from it.
		 */
		private TResId[] FResIds = new TResId[]{
				new TResId(TResType.AccountFolder, "0")
		};
		private String[] FInfos = new String[]{
				I18n.i18n("账户夹")
		};
		private TResPath FPath = new TResPath(FResIds[0]);
		
		@Override
		public IResVisitor createVisitor(
				TResPath aPath,
				IResListOption aOption, 
				TError aError)
		{
			// Only the root path gets a visitor, and it lists that single folder id. Any other
			// path yields null.
			return TResPathUtils.isRootPath(aPath) ? 
					new TArrayResVisitor(
							aPath, TResType.AccountFolder, 
							aOption, false, FResIds) : null;
		}

		@Override
		public String goodStringOfResource(TResPath aPath) {
			// A caption is returned only for an account-folder path whose last id equals the
			// folder id. Otherwise the result is null.
			return TResPathUtils.isAccountFolderPath(aPath) ?
					((FResIds[0].isEquals(aPath.last())) ? FInfos[0] : null) : null;
		}
	}
	
	/**用户账户资源访问者工厂*/
	private final class TResVisitorFactory extends TResVisitorFactoryBase{
		@Override
		public IResVisitor createVisitor(
				TResPath aPath,
				IResListOption aOption, 
				TError aError)
		{
			// Accounts are listed only under the account-folder path, using a fresh id list from
			// the database.
			return TResPathUtils.isAccountFolderPath(aPath) ?
					new TArrayResVisitor(
							aPath, TResType.Account,
							aOption, false, 
							getAccountResIdList())
					: null;
		}

		@Override
		public String goodStringOfResource(TResPath aPath) {
			// Formats as "Caption ( Email )". It returns null when the local account cannot be
			// loaded.
			TAccount mAccount = getLocalAccount(aPath);
			return (mAccount != null) ? 
					String.format("%s ( %s )", mAccount.Caption, mAccount.Email) : null;
		}

		@Override
		public String detailStringOfResource(TResPath aPath) {
			DateFormat mDf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", 
					Locale.getDefault());
			StringBuilder mSb = new StringBuilder(1024);
			
			mSb.append(I18n.i18n("账户本地信息：\n"));
			// A missing local account adds a single no-info line instead of the date, caption and
			// email fields.
			TAccount mAccount = TAccountManager.this.getLocalAccount(aPath);
			if(mAccount == null){
				mSb.append(I18n.i18n("  没有本地信息"));
			} else {
				mSb.append(I18n.i18n("  创建时间：")).append(TBizUtils.stringOfDate(mDf, mAccount.CreateDate)).append('\n');
				mSb.append(I18n.i18n("  最后保存时间：")).append(TBizUtils.stringOfDate(mDf, mAccount.LastSaveDate)).append('\n');
				mSb.append(I18n.i18n("  标题：")).append(mAccount.Caption).append('\n');
				mSb.append(I18n.i18n("  EMail：")).append(mAccount.Email).append('\n');
			}
			
			mSb.append("\n");
			mSb.append("\n");
			mSb.append("\n");
			
			mSb.append(I18n.i18n("账户服务器信息：\n"));
			
			return mSb.toString();
		}
	}
}
