/*
 * Fronts all mail operations for the app as a single shared instance, forwarding server work to
 * TPackageServerOpertion and keeping three kinds of local state: a bounded cache of mail headers
 * keyed by resource id, a one-entry memo each for the last mail content and the last HTML body,
 * and a list of deletion observers. init registers two visitor factories with
 * TResVisitorFactoryDictionary, one listing mail folders and one listing mails in pages of 20, and
 * those factories call back into this manager to prefetch, test and describe mails. Save, send,
 * delete and read-state changes drop stale cache entries and then tell the dictionary that the
 * account's root folder changed. The required order is buildInstance, init, use, unInit,
 * releaseInstance; before init the cache and observer lists are null.
 */
package com.dorraria.itlp.cycii.business.mail;

import android.content.Context;

import com.dorraria.itlp.cycii.business.resource.factory.TArrayResVisitor;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryBase;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryDictionary;
import com.dorraria.itlp.cycii.business.resource.opertion.IListMailOpertion;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.TResVisitorInfo;
import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A private constructor means the only way to get an instance is buildInstance, and callers reach
 * it through instance().
 */
public final class TMailManager {
	
	/**
	 * Page size for every id fetch made by the mail visitor factory: the first page, newer items
	 * and more items all request this many ids.
	 */
	private static final int cGetMailCount = 20;
	
	private final Context FContext;
	/**
	 * Both factory fields are non-null only between init and unInit; innerInit and innerUnInit use
	 * them to detect a double init or an unInit without init.
	 */
	private TFolderResVisitorFactory FFolderResVisitorFactory;
	private TResVisitorFactory FResVisitorFactory;
	
	/**
	 * Header cache in insertion order, capped at 100 entries. Reads do not reorder it, so eviction
	 * always removes the oldest inserted id, not the least recently used one.
	 */
	private ArrayList<TMailCache> FMailCacheList;
	
	/**
	 * Guarded by locking on the list itself, not on this, so observer changes never wait on the
	 * cache lock.
	 */
	private ArrayList<IMailDeletedObserver> FDeletedObserverList;
	
	// 邮件解析结果临时处理
	private TResPath FLastMailContentPath;
	/**
	 * The content memo and the HTML-body memo are read and written only inside synchronized (this)
	 * blocks in their getters.
	 */
	private TMailContent FLastMailContent;
	private TResPath FLastMailHtmlBodyPath;
	private String FLastMailHtmlBodyUrl;
	private String FLastMailHtmlBody;
	
	/**
	 * aStartId null means start from the top of the folder. createVisitor and createMoreVisitor
	 * pass aDown true; createNewVisitor passes false to go the other way from its start id.
	 */
	private TPackageServerOpertion.TGetResIdsResult getMailResIds(TResPath aPath, TResId aStartId, boolean aDown, int aCount, String aMatch, TError aError) {
		return TPackageServerOpertion.getResIds(aPath, aStartId, aDown, aCount, aMatch, aError);
	}
	
	/**
	 * An empty id is ignored. An existing id has its mail replaced in place, so it keeps its
	 * position. A new id added while the list holds 100 first removes index 0, so the 101st
	 * distinct id evicts the first one stored. aMail is stored as given.
	 */
	private synchronized void putToCache(String aId, TMail aMail) {
		if (!TBizUtils.isEmptyString(aId)) {
			int mIndex = indexOfFromCache(aId);
			if (mIndex != -1) {
				FMailCacheList.get(mIndex).Mail = aMail;
			} else {
				if (FMailCacheList.size() >= 100) {
					FMailCacheList.remove(0);
				}
				TMailCache mCache = new TMailCache();
				mCache.Id = aId;
				mCache.Mail = aMail;
				FMailCacheList.add(mCache);
			}
		}
	}
	
	/**
	 * Returns null when the id is absent or its stored mail is null; otherwise it hands out
	 * mMail.copy() rather than the stored reference.
	 */
	private synchronized TMail getFromCache(String aId) {
		int mIndex = indexOfFromCache(aId);
		if (mIndex == -1) {
			return null;
		} else {
			TMail mMail = FMailCacheList.get(mIndex).Mail;
			if (mMail == null) return null;
			return mMail.copy();
		}
	}
	
	/**
	 * Linear scan over at most 100 entries. Callers already hold the lock, and Java monitors are
	 * reentrant, so the nested synchronized is harmless.
	 */
	private synchronized int indexOfFromCache(String aId) {
		if (TBizUtils.isEmptyString(aId)) return -1;
		int mCount = FMailCacheList.size();
		for (int i = 0; i < mCount; i++) {
			if (aId.equals(FMailCacheList.get(i).Id)) return i;
		}
		return -1;
	}
	
	/**
	 * The boolean result tells whether an entry was removed; every caller in this class ignores
	 * it.
	 */
	private synchronized boolean removeFromCache(String aId) {
		int mIndex = indexOfFromCache(aId);
		if (mIndex == -1) {
			return false;
		} else {
			FMailCacheList.remove(mIndex);
			return true;
		}
	}
	
	/**
	 * Calls observers while holding the list lock. An observer that adds or removes observers from
	 * inside onDeleted changes the list during the for-each, which ArrayList's iterator rejects
	 * with ConcurrentModificationException.
	 */
	private void notifyDeletedObserver(TResPath[] aPathAry) {
		synchronized (FDeletedObserverList) {
			for (IMailDeletedObserver mObserver : FDeletedObserverList) {
				mObserver.onDeleted(aPathAry);
			}
		}
	}
	
	/*
	 * public 
	 */
	public TMail createMail() {
		return new TMail();
	}
	
	public TMailContent createMailContent() {
		return new TMailContent();
	}
	
	public TMailResIdType mailResIdType(TResId aResId) {
		return TPackageUtils.mailResIdType(aResId);
	}
	
	public void addDeletedObserver(IMailDeletedObserver aObserver) {
		synchronized (FDeletedObserverList) {
			// indexOf compares with equals, so registering the same observer twice still keeps a
			// single entry and a single notification.
			if (FDeletedObserverList.indexOf(aObserver) < 0) {
				FDeletedObserverList.add(aObserver);
			}
		}
	}
	
	public void removeDeletedObserver(IMailDeletedObserver aObserver) {
		synchronized (FDeletedObserverList) {
			FDeletedObserverList.remove(aObserver);
		}
	}
	
	/**
	 * Reports ParamError in aError for a null content or an index outside 0..count-1. Mail stored
	 * locally yields a File on the attachment's LocalFileName; mail kept on the server is resolved
	 * by TCyCenterSever from the attachment's ServerUrl and Name, which reports its own errors in
	 * aError.
	 */
	public File getMailAttachmentFile(TMailContent aMailContent, int aAttachmentIndex, TError aError) {
		TError.makeOk(aError);
		if (aMailContent == null) 
			return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		if (aAttachmentIndex < 0 || aAttachmentIndex >= aMailContent.Attachments.count()) 
			return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
		TMailContent.TAttachment mAttachment = aMailContent.Attachments.at(aAttachmentIndex);
		if (!aMailContent.InServer) {
			return new File(mAttachment.LocalFileName);
		} else {
			return TCyCenterSever.instance().getMailAttachmentFile(mAttachment.ServerUrl, mAttachment.Name, aError);
		}
		
	}
	
	/**
	 * 强制服务器上的邮件在本地发生变化通知
	 * 
	 * @param aPath 邮件文件夹或其上的邮件资源Path
	 */
	public void notifyServerMailChanged(TResPath aPath) {
		// Always resolves to the account's root folder, so the whole mail listing of that account
		// is marked changed even when aPath points at one mail.
		TResVisitorFactoryDictionary.notifyChanged(getRootFolderPathByAccountPath(aPath), TResType.Mail);
	}
	
	/**
	 * 获取邮件资源的本地信息
	 * 
	 * @param aPath 邮件资源Path
	 * @return TMail 为null表示没有
	 */
	public TMail getLocalMail(TResPath aPath) {
		if (!TResPathUtils.isMailPath(aPath)) return null;
		// Reads only the cache, never the server, so it returns null until prefetchLocalMail has
		// stored this id.
		return getFromCache(aPath.last().Id);
	}
	
	/**
	 * 准备邮件资源的本地信息
	 * 
	 * @param aPath 邮件资源Path
	 * @param aError TError出错记录
	 */
	public void prefetchLocalMail(TResPath aPath, TError aError) {
		if (!TResPathUtils.isMailPath(aPath)) return;
		TResId mResId = aPath.last();
		// Only ids of type Mail are fetched; date-group ids and unknown ids return without
		// touching the server or the cache.
		TMailResIdType mType = TPackageUtils.mailResIdType(mResId);
		if (mType == TMailResIdType.Mail) {
			TMail mMail = TPackageServerOpertion.getMail(aPath, aError);
			// On a failed fetch the cache is left unchanged and the reason stays in aError.
			if (mMail != null) {
				putToCache(aPath.last().Id, mMail);
			}
		}
		return;
	}
	
	/**
	 * 获取邮件资源本地是否存在
	 * 
	 * @param aPath 邮件资源Path
	 * @return boolean 是否存在，不是有效路径时为false
	 */
	public boolean localMailExists(TResPath aPath) {
		if (!TResPathUtils.isMailPath(aPath)) return false;
		TResId mResId = aPath.last();
		TMailResIdType mType = TPackageUtils.mailResIdType(mResId);
		// A null type means the id is not a recognised mail id.
		if (mType == null) return false;
		switch (mType) {
		case Mail:
			return (indexOfFromCache(aPath.last().Id) >= 0);
		case DateGroup:
			// A date group needs no fetch because getDateGroup derives its date from the id
			// itself.
			return true;
		default: return false;
		}
	}
	
	/**
	 * 获取DateGroup的日期
	 * 
	 * @param aPath 邮件DateGroup资源Path
	 * @return Date
	 */
	public Date getDateGroup(TResPath aPath) {
		if (!TResPathUtils.isMailPath(aPath)) return null;
		// The date is derived from the last id of the path alone; no cache or server lookup is
		// involved.
		Date mValue = TPackageUtils.dateGroupFromMailResIdType(aPath.last());
		if (mValue == null) return null;
		return mValue;
	}
	
	/**
	 * 获取邮件内容
	 * 
	 * @param aPath 邮件资源Path
	 * @param aError 获取出错信息
	 * @return TMailContent 为null表示获取错误，详情由aError提供；为有效邮件内容
	 */
	public TMailContent getServerMailContent(TResPath aPath, TError aError) {
		TMailContent mRet;
		// The memo is checked under the lock, but the server call below runs outside it so a slow
		// fetch does not block other callers. Two threads missing at once both fetch, and the
		// later one overwrites the memo.
		synchronized (this) {
			if ((FLastMailContentPath != null) && TResPath.equalsPath(FLastMailContentPath, aPath)) {
				// Returns a copy so a caller editing its result cannot change what the next caller
				// gets from the memo.
				mRet = FLastMailContent.copy();
				return mRet;
			}
		}
		mRet = TPackageServerOpertion.getMailContent(aPath, aError);
		if (mRet != null) {
			TMailFolderType mBoxType = TPackageUtils.getFolderType(aPath);
			// Draft-folder contents are never memoized, so a draft reread after saveMail always
			// goes back to the server.
			if (mBoxType != TMailFolderType.Draft) {
				synchronized (this) {
					FLastMailContentPath = aPath;
					FLastMailContent = mRet.copy();
				}
			}
		}
		return mRet;
	}
	
	/**
	 * 获取邮件Body纯Html串
	 * 
	 * @param aPath 邮件资源Path
	 * @param aUrl 邮件Body信息的Url
	 * @param aError 获取出错信息
	 * @return String 为null表示获取错误，详情由aError提供；为有效Html串
	 */
	public String getServerMailBodyHtmlString(TResPath aPath, String aUrl, TError aError) {
		String mRet;
		synchronized (this) {
			// The memo hits only when both the path and the body URL match the last stored pair; a
			// different URL under the same path fetches again.
			if ((FLastMailHtmlBodyPath != null) 
					&& TResPath.equalsPath(FLastMailHtmlBodyPath, aPath) 
					&& TBizUtils.isSameString(FLastMailHtmlBodyUrl, aUrl)) {
				// The stored String is returned directly; Strings are immutable, so no copy is
				// needed as it is for content.
				mRet = FLastMailHtmlBody;
				return mRet;
			}
		}
		mRet = TPackageServerOpertion.getMailBodyHtmlString(aUrl, aError);
		if (mRet != null) {
			TMailFolderType mBoxType = TPackageUtils.getFolderType(aPath);
			if (mBoxType != TMailFolderType.Draft) {
				synchronized (this) {
					FLastMailHtmlBodyPath = aPath;
					FLastMailHtmlBodyUrl = aUrl;
					FLastMailHtmlBody = mRet;
				}
			}
		}
		return mRet;
	}
	
	/**
	 * 将外联资源作为邮件原始内容下载、解析后获取 
	 * 
	 * @param aPath 邮件资源Path，可能为null，为null调用一般表示在编辑中邮件
	 * @param aMail 邮件Caption信息及内容信息
	 * @param aError 获取出错信息
	 * @return TMailContent
	 */
	public TMailContent getServerMailForeignContent(TResPath aPath, TMail aMail, TError aError) {
		// Not memoized: with aPath possibly null there is no key to match on.
		return TPackageServerOpertion.getMailForeignContent(aPath, aMail, aError);
	}
	
	/**
	 * 获取外联邮件Body纯Html串
	 * 
	 * @param aPath 邮件资源Path，可能为null，为null调用一般表示在编辑中邮件
	 * @param aUrl 邮件Body信息的Url
	 * @param aError 获取出错信息
	 * @return String 为null表示获取错误，详情由aError提供；为有效Html串
	 */
	public String getServerMailForeignBodyHtmlString(TResPath aPath, String aUrl, TError aError) {
		// aPath is not passed on; the body is fetched by URL alone and never memoized.
		return TPackageServerOpertion.getMailBodyHtmlString(aUrl, aError);
	}
	
	/**
	 * 提交收信请求
	 * 
	 * @param aPath 邮件资源Path
	 * @param aError 提交信息
	 * @return boolean
	 */
	public boolean questReceiveMail(TResPath aPath, TError aError) {
		return TPackageServerOpertion.questReceiveMail(aPath, aError);
	}
	
	/**
	 * 保存邮件
	 * 
	 * @param aPath 指定保存到的邮件文件夹
	 * @param aMail 邮件Caption信息，可能为null
	 * @param aMailContent 邮件内容，可能为null
	 * @param aError 获取出错信息
	 * @return boolean
	 */
	public boolean saveMail(TResPath aPath, TMail aMail, TMailContent aMailContent, TError aError) {
		String mRet = TPackageServerOpertion.saveMail(aPath, aMail, aMailContent, aError);
		if (mRet == null) return false;
		// The first character of the server result gives the outcome. 'n' means a new mail was
		// saved, so the whole mail list of the account's root folder is refreshed. 'm' is followed
		// by the server id of a modified mail, e.g. "m123", whose cache entry is "M123". That stale
		// cache entry is dropped and only that item is reported as modified. A non-null result must
		// have at least one character.
		switch (mRet.charAt(0)) {
		case 'n':
			TResVisitorFactoryDictionary.notifyChanged(getRootFolderPathByAccountPath(aPath), TResType.Mail);
			return true;
		case 'm':
			String mId = mRet.substring(1);
			removeFromCache("M" + mId);
			TResVisitorFactoryDictionary.notifyModified(getRootFolderPathByAccountPath(aPath), aPath.last());
			return true;
		default: return false;
		}
	}
	
	/**
	 * 发送邮件
	 * 
	 * @param aPath 指定发送所用的邮件账户Path
	 * @param aMail 邮件Caption信息，不可能为null
	 * @param aMailContent 邮件内容，不可能为null
	 * @param aError 获取出错信息
	 * @return boolean
	 */
	public boolean sendMail(TResPath aPath, TMail aMail, TMailContent aMailContent, TError aError) {
		String mRet = TPackageServerOpertion.sendMail(aPath, aMail, aMailContent, aError);
		if (mRet == null) return false;
		// Any non-null result counts as success. Only a leading 'm' also drops the cache entry
		// ("M" + id) of the id that follows it.
		if (mRet.charAt(0) == 'm') {
			String mId = mRet.substring(1);
			removeFromCache("M" + mId);
		}
		// Any non-null result notifies the root folder, whether or not a cache entry was dropped.
		TResVisitorFactoryDictionary.notifyChanged(getRootFolderPathByAccountPath(aPath), TResType.Mail);
		return true;
	}
	
	/**
	 * 删除邮件
	 * 
	 * @param aPaths 邮件资源Path
	 * @param aError 获取出错信息
	 * @return null表示错误，否则为已删除的邮件资源Path
	 */
	public TResPath[] deleteMail(TResPath[] aPaths, TError aError) {
		TResPath[] mRetPaths = TPackageServerOpertion.deleteMail(aPaths, aError);
		if (mRetPaths == null) return null;
		// Only the first input path's account root is notified, so all paths are expected to
		// belong to one account. An empty input notifies nothing.
		if (aPaths.length > 0) {
			TResVisitorFactoryDictionary.notifyChanged(getRootFolderPathByAccountPath(aPaths[0]), TResType.Mail);
		}
		// Observers hear only about paths the server reports as deleted, and only when there is at
		// least one.
		if (mRetPaths.length > 0) {
			notifyDeletedObserver(mRetPaths);
		}
		return mRetPaths;
	}
	
	/**
	 * 修改邮件读取状态
	 * 
	 * @param aPaths 邮件资源Path
	 * @param aFReaded 是否改为已度状态
	 * @param aError 获取出错信息
	 * @return -1表示错误，0表示全部成功，1表示未全部成功
	 */
	public int changeMailsReadedState(TResPath[] aPaths, boolean aFReaded, TError aError) {
		TResPath[] mRetPaths = TPackageServerOpertion.changeMailsReadedState(aPaths, aFReaded, aError);
		if (mRetPaths == null) return -1;
		if (mRetPaths.length > 0) {
			// Drops the cache entry of each changed mail so its header, including read state, is
			// fetched again by the next prefetch.
			for (TResPath mPath : mRetPaths) {
				removeFromCache(mPath.last().Id);
			}
		}
		if (aPaths.length > 0) {
			TResVisitorFactoryDictionary.notifyChanged(getRootFolderPathByAccountPath(aPaths[0]), TResType.Mail);
		}
		// Compares counts only: 5 paths requested and 3 changed gives 1, while 5 and 5 gives 0.
		if (mRetPaths.length == aPaths.length) return 0;
		return 1;
	}
	
	/**
	 * 重新翻译邮件
	 * 
	 * @param aPath 邮件资源Path
	 * @param aReason 原因
	 * @param aReasonContent 详细信息
	 * @param aError 获取出错信息
	 * @return boolean
	 */
	public boolean retranslate(TResPath aPath, int aReason, String aReasonContent, TError aError) {
		return TPackageServerOpertion.retranslate(aPath, aReason, aReasonContent, aError);
	}
	
	/**
	 * 获取当前文件夹里面所有邮件的根文件夹
	 * 
	 * @param aPath 当前文件夹的path
	 * @return 	当前文件夹里面所有邮件的根文件夹
	 */
	public TResPath getRootFolderPathByAccountPath(TResPath aPath) {
		// Maps any path inside an account to that account's root mail folder; every change
		// notification in this class is keyed on it.
		return TPackageUtils.getFolderPath(aPath, TMailFolderType.RootFolder);
	}
	
	public TResPath getBoxPathByAccountPath(TResPath aPath, TMailFolderType aBoxType) {
		return TPackageUtils.getFolderPath(aPath, aBoxType);
	}
	
	public TMailFolderType getFolderType(TResPath aPath) {
		return TPackageUtils.getFolderType(aPath);
	}
	
	/*
	 * Inner Class
	 */
	private final class TFolderResVisitorFactory extends TResVisitorFactoryBase {
		
		/**
		 * Folders form two fixed levels: an account path lists RootResIds and a root-folder path
		 * lists BoxResIds, both with no further pages. Any other path returns through makeError
		 * with a null code.
		 */
		@Override
		public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError) {
			TError.makeOk(aError);
			TResId[] mResIds;
			if (TResPathUtils.isAccountPath(aPath)) {
				mResIds = TPackageUtils.RootResIds;
			} else if (TResPathUtils.isMailRootFolderPath(aPath)) {
				mResIds = TPackageUtils.BoxResIds;
			} else {
				return TError.makeError(null, aError, null, null, null);
			}
			return new TArrayResVisitor(aPath, TResType.MailFolder, aOption, false, mResIds);
		}
		
		/**
		 * A path whose folder type cannot be determined gets a null caption.
		 */
		@Override
		public String goodStringOfResource(TResPath aPath) {
			TMailFolderType mType = TPackageUtils.getFolderType(aPath);
			if (mType == null) return null;
			return mType.Caption;
		}
		
	}
	
	/**
	 * Serves the Mail resource type: builds paged mail-id visitors from the server, and answers
	 * prefetch, existence and caption queries through the enclosing manager's cache.
	 */
	private final class TResVisitorFactory extends TResVisitorFactoryBase {
		
		/**
		 * Builds the first page of a mail folder from the top, with an optional search string
		 * taken only from IListMailOpertion options. If the server call already filled aError that
		 * error is kept; otherwise a non-zero Error becomes OtherError.
		 */
		@Override
		public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError) {
			TError.makeOk(aError);
			if (!TResPathUtils.isMailFolderPath(aPath)) return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			
			String mMatchString = null;
			if (aOption != null && aOption instanceof IListMailOpertion) {
				IListMailOpertion mLmOption = (IListMailOpertion) aOption;
				mMatchString = mLmOption.matchString();
			}
			TPackageServerOpertion.TGetResIdsResult mRet = getMailResIds(aPath, null, true, cGetMailCount, mMatchString, aError);
			if (mRet.Error != 0) {
				if (TError.hasError(aError)) return null;
				return TError.makeError(null, aError, TErrorCode.OtherError, null, null);
			}
			
			return new TArrayResVisitor(aPath, TResType.Mail, aOption, mRet.HasMore, mRet.ResIds);
		}
		
		/**
		 * Fetches the ids on the other side of the listing's current first item (aDown false,
		 * starting at FirstResPath's last id), keeping the listing's original option.
		 */
		@Override
		public IResVisitor createNewVisitor(TResVisitorInfo aInfo, TError aError) {
			TError.makeOk(aError);
			if (aInfo == null) return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			TResPath mPath = aInfo.ResPath;
			if (!TResPathUtils.isMailFolderPath(mPath)) return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			if (aInfo.ResType != TResType.Mail) return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			
			TResId mStartId = TResPath.lastOfPath(aInfo.FirstResPath);
			TPackageServerOpertion.TGetResIdsResult mRet = getMailResIds(mPath, mStartId, false, cGetMailCount, null, aError);
			// 1: too much data
			if (mRet.Error == 1) 
				return TError.makeError(null, aError, TErrorCode.TooMuchData, null, null);
			if (mRet.Error != 0) {
				if (TError.hasError(aError)) return null;
				return TError.makeError(null, aError, TErrorCode.OtherError, null, null);
			}
			
			return new TArrayResVisitor(mPath, TResType.Mail, aInfo.ListOption, mRet.HasMore, mRet.ResIds);
		}
		
		/**
		 * Continues past the listing's current last item in the same direction as the first page,
		 * starting at LastResPath's last id.
		 */
		@Override
		public IResVisitor createMoreVisitor(TResVisitorInfo aInfo, TError aError) {
			TError.makeOk(aError);
			if (aInfo == null) return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			TResPath mPath = aInfo.ResPath;
			if (!TResPathUtils.isMailFolderPath(mPath)) return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			if (aInfo.ResType != TResType.Mail) return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
			
			TResId mStartId = TResPath.lastOfPath(aInfo.LastResPath);
			TPackageServerOpertion.TGetResIdsResult mRet = getMailResIds(mPath, mStartId, true, cGetMailCount, null, aError);
			if (mRet.Error != 0) {
				if (TError.hasError(aError)) return null;
				return TError.makeError(null, aError, TErrorCode.OtherError, null, null);
			}
			
			return new TArrayResVisitor(mPath, TResType.Mail, aInfo.ListOption, mRet.HasMore, mRet.ResIds);
		}
		
		/**
		 * Prefetch fills the header cache, and localExistResource then reports true for that mail;
		 * the two rely on the same cache key, the path's last id.
		 */
		@Override
		public void prefetchResource(TResPath aPath, TError aError) {
			prefetchLocalMail(aPath, aError);
		}
		
		@Override
		public boolean localExistResource(TResPath aPath) {
			return localMailExists(aPath);
		}
		
		/**
		 * A mail's caption is its cached subject, so it is null until the mail has been
		 * prefetched. A date group is shown as its date in yyyy-MM-dd HH:mm:ss.
		 */
		@Override
		public String goodStringOfResource(TResPath aPath) {
			String mStr = null;
			TResId mResId = TResPath.lastOfPath(aPath);
			TMailResIdType mType = TPackageUtils.mailResIdType(mResId);
			if (mType == null) return null;
			switch (mType) {
			case Mail:
				TMail mMail = getLocalMail(aPath);
				if (mMail == null) return null;
				mStr = mMail.Subject;
				break;
			case DateGroup:
				Date mDate = getDateGroup(aPath);
				if (mDate == null) return null;
				DateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				mStr = mDf.format(mDate);
				break;
			default: return null;
			}
			return mStr;
		}
		
		/**
		 * Builds a readable two-part report: cached header fields, then the server content. The
		 * server part goes through getServerMailContent, so it may cause a network fetch and also
		 * updates the content memo for non-draft folders.
		 */
		@Override
		public String detailStringOfResource(TResPath aPath)
		{
			DateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			StringBuilder mSb = new StringBuilder(1024);
			
			mSb.append(I18n.i18n("邮件本地信息：\n"));
			TMail mMail = getLocalMail(aPath);
			if (mMail == null) {
				mSb.append(I18n.i18n("  没有本地信息"));
			} else {
				mSb.append(I18n.i18n("  创建时间：")).append(TBizUtils.stringOfDate(mDf, mMail.CreateDate)).append('\n');
				mSb.append(I18n.i18n("  最后保存时间：")).append(TBizUtils.stringOfDate(mDf, mMail.LastSaveDate)).append('\n');
				mSb.append(I18n.i18n("  \n"));
				
				mSb.append(I18n.i18n("  UId：")).append(mMail.Uid).append('\n');
				mSb.append(I18n.i18n("  From：")).append(mMail.From.goodCaption()).append('\n');
				mSb.append(I18n.i18n("  To：")).append(mMail.To.goodCaption()).append('\n');
				mSb.append(I18n.i18n("  主题：")).append(mMail.Subject).append('\n');
				mSb.append(I18n.i18n("  时间：")).append(mDf.format(mMail.Date)).append('\n');
				mSb.append(I18n.i18n("  摘要：")).append(mMail.Summary).append('\n');
			}
			
			mSb.append("\n");
			
			mSb.append("\n");
			
			mSb.append(I18n.i18n("邮件账户服务器信息：\n"));
			TError mError = new TError();
			// A fresh TError is used so that on failure its ErrorCode can be shown in the report.
			TMailContent mMailContent = getServerMailContent(aPath, mError);
			if (mMailContent == null) {
				mSb.append(I18n.i18n("  获取邮件服务器信息发生错误："));
				mSb.append(mError.ErrorCode.toString());
			} else {
				mSb.append(I18n.i18n("  From：")).append(mMailContent.From.goodCaption()).append('\n');
				mSb.append(I18n.i18n("  To：")).append(mMailContent.To.goodCaption()).append('\n');
				mSb.append(I18n.i18n("  Cc：")).append(mMailContent.Cc.goodCaption()).append('\n');
				mSb.append(I18n.i18n("  Bcc：")).append(mMailContent.Bcc.goodCaption()).append('\n');
				mSb.append(I18n.i18n("  ReplyTo：")).append(mMailContent.ReplyTo.goodCaption()).append('\n');
				mSb.append(I18n.i18n("  主题：")).append(mMailContent.Subject).append('\n');
				mSb.append(I18n.i18n("  时间：")).append(mDf.format(mMailContent.Date)).append('\n');
				mSb.append(I18n.i18n("  BodyUrl：")).append(mMailContent.BodyUrl).append('\n');
				mSb.append(I18n.i18n("  Heads：")).append(mMailContent.Headers.count()).append('\n');
				mSb.append(I18n.i18n("  附件：")).append(mMailContent.Attachments.count()).append('\n');
				mSb.append("...").append('\n');
			}
			
			return mSb.toString();
		}
		
	}
	
	private TMailManager(Context context) {
		FContext = context;
	}
	
	/**
	 * Calling init twice without unInit throws RuntimeException because the factories are already
	 * set. After unInit it can be called again.
	 */
	public void init() {
		innerInit();
	}

	/**
	 * After this the cache and observer lists are null, so only init makes the instance usable
	 * again; the factories are also unregistered from the dictionary.
	 */
	public void unInit() {
		innerUnInit();
	}
	
	/**
	 * Replaces any previous instance without calling its unInit, so its factories stay registered
	 * unless it was uninitialised first.
	 */
	public static final void buildInstance(Context context) {
		FInstance = new TMailManager(context);
	}
	
	/**
	 * Only drops the reference; call unInit first so the factories are unregistered from the
	 * dictionary.
	 */
	public static final void releaseInstance() {
		FInstance = null;
	}
	
	/**
	 * Returns null before buildInstance and after releaseInstance.
	 */
	public static final TMailManager instance() {
		return FInstance;
	}
	
	private void innerInit() {
		if (FFolderResVisitorFactory != null || FResVisitorFactory != null) throw new RuntimeException();
		
		FFolderResVisitorFactory = new TFolderResVisitorFactory();
		FResVisitorFactory = new TResVisitorFactory();
		
		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.MailFolder, FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.Mail, FResVisitorFactory);
		
		FMailCacheList = new ArrayList<TMailCache>(100);
		FDeletedObserverList = new ArrayList<IMailDeletedObserver>(2);
	}
	
	private void innerUnInit() {
		FDeletedObserverList.clear();
		FDeletedObserverList = null;
		
		FMailCacheList.clear();
		FMailCacheList = null;
		
		if (FFolderResVisitorFactory == null || FResVisitorFactory == null) throw new RuntimeException();
		
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.MailFolder, FFolderResVisitorFactory);
		TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.Mail, FResVisitorFactory);
		
		FFolderResVisitorFactory = null;
		FResVisitorFactory = null;
	}
	
	private static TMailManager FInstance = null;
	
	/**
	 * One cache slot: Id is the last id of a mail path, and Mail is swapped in place when the same
	 * id is stored again.
	 */
	private static final class TMailCache {
		public String Id;
		public TMail Mail;
	}
	
}
