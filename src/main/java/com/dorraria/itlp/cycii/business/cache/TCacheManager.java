/*
 * Keeps a disk cache of byte streams keyed by string. Each payload is a file under a "Constant"
 * folder in the app's external cache directory, and an index database held by TConstantDbWorker
 * maps each key to its file name. Callers get the singleton from buildInstance and instance, then
 * call init; until init opens the index, put, get and exists return false. constantPut writes
 * through a caller's output callback, while constantGet and constantExists look the key up.
 * internetConstantLoad joins them with a download from TCyCenterSever, so a URL is fetched once
 * and then served from the cache; index lookups and updates are serialized on one lock, while file
 * I/O happens outside it.
 */
package com.dorraria.itlp.cycii.business.cache;

import android.content.Context;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.utils.IInputStreamProc;
import com.dorraria.itlp.cycii.business.utils.IOutputStreamProc;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TCacheManager {
	private final Context FContext;
	/**
	 * Folder for cached files; set by innerInit when the external cache directory is available and
	 * cleared by innerUnInit.
	 */
	private File FConstantCacheDir;
	/**
	 * Open index database; null means the cache is disabled, which every public method checks
	 * before doing any work.
	 */
	private TConstantDbWorker FConstantDbWorker;
	/**
	 * Guards the exists, getEntity and replace sequences on the index so that a key's entry is
	 * read and rewritten as one step.
	 */
	private Object FConstantLock = new Object();
	private TCacheManager(Context aContext){
		FContext = aContext;
	}
	/**
	 * Calling this again while an index is open throws, so unInit must come first. If
	 * getExternalCacheDir returns null or open fails, FConstantDbWorker stays null and the cache
	 * stays off.
	 */
	private void innerInit(){
		if(FConstantDbWorker != null){
			throw new RuntimeException();
		}
		
		File mCachePath = FContext.getExternalCacheDir();
		if(mCachePath != null){
			this.FConstantCacheDir = new File(mCachePath,"Constant");
			if(!this.FConstantCacheDir.exists()){
				this.FConstantCacheDir.mkdirs();
			}
			
			File mConstantDbFile = new File(this.FConstantCacheDir,"ConstantIndex.db");
			TConstantDbWorker mDbWorker = new TConstantDbWorker(FContext, mConstantDbFile.getAbsolutePath());
			try{
				mDbWorker.open();
				// Assigned only after open succeeds, so a worker that failed to open is never
				// stored.
				FConstantDbWorker = mDbWorker;
			}
			catch(Throwable e){
				//	cache stays disabled when the index database cannot be opened
			}
		}
	}
	/**
	 * Works even when init never succeeded, since close is only called on a non-null worker;
	 * afterwards every call falls back to its disabled-cache result.
	 */
	private void innerUnInit(){
		if(FConstantDbWorker != null){
			FConstantDbWorker.close();
		}
		FConstantDbWorker = null;
		FConstantCacheDir = null;
	}
	/**
	 * Returns true only when the callback reported success and the index now points at the new
	 * file. An empty key, a null callback, a disabled cache, a false from the callback or any
	 * thrown error all give false.
	 */
	public boolean constantPut(String aKey,IOutputStreamProc aProc){
	    boolean result = false;
	    if ((!TBizUtils.isEmptyString(aKey))
	            && (this.FConstantDbWorker != null)
	            && (aProc != null)) {
	        try {
	            // Each put writes into a newly named file instead of overwriting the current one,
	            // so the previous file stays intact until the index is switched.
	            String mFileName = TBizUtils.stringOfGuid() + ".cache";
	            File mCahceFile = new File(this.FConstantCacheDir, mFileName);
	            FileOutputStream mOs = new FileOutputStream(mCahceFile);
	            BufferedOutputStream mBos = new BufferedOutputStream(mOs);
	            boolean mRet;
	            try {
	                mRet = aProc.proc(mBos);
	            } catch (Throwable e) {
	                mBos.close();
	                mCahceFile.delete();
	                throw e;
	            }
	            // A false from the callback means the content is incomplete, so the file is
	            // discarded and the index is left unchanged.
	            if (!mRet) {
	                mBos.close();
	                mCahceFile.delete();
	            } else {
	                // The stream is closed before the index is updated, so the file is complete by
	                // the time constantGet can find it.
	                mBos.close();
	                String mOldFileName = null;
	                synchronized (FConstantLock) {
	                    // Remembers the file of any existing entry so it can be removed once the
	                    // key points at the new one.
	                    if (this.FConstantDbWorker.exists(TConstantDbWorker.TConstant.class, aKey)) {
	                        TConstantDbWorker.TConstant mOld = new TConstantDbWorker.TConstant();
	                        this.FConstantDbWorker.getEntity(aKey, mOld);
	                        mOldFileName = mOld.FileName;
	                    }
	                    TConstantDbWorker.TConstant mConstant = new TConstantDbWorker.TConstant();
	                    mConstant.FileName = mFileName;
	                    // No checksum is computed here, so Md5 stays null.
	                    mConstant.Md5 = null;
	                    this.FConstantDbWorker.replace(aKey, mConstant);
	                    result = true;
	                }
	                // The old file is deleted after leaving the lock, which keeps disk work out of
	                // the critical section.
	                if (mOldFileName != null && !mOldFileName.equals(mFileName)) {
	                    new File(this.FConstantCacheDir, mOldFileName).delete();
	                }
	            }
	        } catch (Throwable e) {
	        }
	    }
	    return result;
	}
	/**
	 * Feeds the cached file for aKey to aProc and returns aProc's result. It returns false when
	 * the key is unknown, the file has gone, the cache is disabled or an error is thrown.
	 */
	public boolean constantGet(String aKey,IInputStreamProc aProc){
		boolean result = false;
		if((!TBizUtils.isEmptyString(aKey)) && 
			(this.FConstantDbWorker != null) && 
			(aProc != null)){
			
			try {
				String mCacheFileName;
				synchronized (FConstantLock) {
					boolean mExists = this.FConstantDbWorker.exists(TConstantDbWorker.TConstant.class, aKey);
					if(!mExists){
						return result;
					}
					TConstantDbWorker.TConstant mConstant = new TConstantDbWorker.TConstant();
					this.FConstantDbWorker.getEntity(aKey, mConstant);
					mCacheFileName = mConstant.FileName;				
				}
				File mCahceFile = new File(this.FConstantCacheDir,mCacheFileName);
				// An index entry whose file is missing counts as a miss, not an error.
				if(mCahceFile.exists()){
					FileInputStream mIs = new FileInputStream(mCahceFile);
					BufferedInputStream mBis = new BufferedInputStream(mIs);
	                 try{
					 result = aProc.proc(mBis);
	                 }
					 finally{
					 mBis.close();
					 }
				}
			} catch (Throwable e) {
			}
		}
		return result;
	}
	/**
	 * True only when the key is indexed and its file is still on disk; the file itself is never
	 * opened.
	 */
	public boolean constantExists(String aKey){
		boolean result = false;
		if((!TBizUtils.isEmptyString(aKey)) && 
			(this.FConstantDbWorker != null)){
			try {
				String mCacheFileName;
				synchronized (FConstantLock) {
					boolean mExists = this.FConstantDbWorker.exists(TConstantDbWorker.TConstant.class, aKey);
					if(!mExists){
						return result;
					}
					TConstantDbWorker.TConstant mConstant = new TConstantDbWorker.TConstant();
					this.FConstantDbWorker.getEntity(aKey, mConstant);
					mCacheFileName = mConstant.FileName;				
				}
				File mCahceFile = new File(this.FConstantCacheDir,mCacheFileName);
				if(mCahceFile.exists()){
					result = true;
				}
			} catch (Throwable e) {
			}
		}
		return result;
	}
	/**
	 * Passes the content at aUrl to aProc, from the cache when possible and otherwise after
	 * downloading it into the cache. An empty URL or a null callback gives ParamError, and a
	 * disabled cache gives OtherError with a localized message.
	 */
	public boolean internetConstantLoad(final String aUrl,final TError aError,IInputStreamProc aProc){
		boolean result = false;
		TError.makeOk(aError);
		if(TBizUtils.isEmptyString(aUrl)){
			result = TError.makeErrorT(false, aError, TErrorCode.ParamError, null,null);
		}
		else if(aProc == null){
			result = TError.makeErrorT(false, aError, TErrorCode.ParamError, null,null);
		}
		else if(this.FConstantDbWorker == null){
			result = TError.makeErrorT(false, aError, TErrorCode.OtherError, 
					FContext.getString(R.string.biz_cache_mechanism_no_valid),null);
		}
		else{
			//	读取缓存
			boolean mRet = this.constantGet(aUrl, aProc);
			// The URL itself is the cache key. A false here also covers aProc rejecting a cached
			// copy, which leads to a fresh download.
			if(mRet){
				result = true;
			}
			else{
				// The download stream is copied straight into a new cache file through
				// constantPut, so aProc never reads the network data directly.
				mRet = TCyCenterSever.instance().downloadInternet(aUrl,aError,
						new IInputStreamProc() {
                            @Override
                            public boolean proc(final
                                    InputStream aInputStream) {
                                return
                                        constantPut(aUrl,
                                                new IOutputStreamProc() {

                                                    @Override
                                                    public boolean proc(
                                                            OutputStream aOutputStream) {
                                                        boolean copyResult = false;
                                                        try {
                                                            // Copies in 4096-byte chunks until read returns -1;
                                                            // a 10000-byte body takes writes of 4096, 4096 and
                                                            // 1808 bytes.
                                                            byte[] mBuffer =
                                                                    new byte[4096];
                                                            int mRead;
                                                            for (;;) {
                                                                mRead =
                                                                        aInputStream
                                                                                .read(mBuffer);
                                                                if (mRead < 0) {
                                                                    break;
                                                                }
                                                                aOutputStream
                                                                        .write(mBuffer,
                                                                                0,
                                                                                mRead);
                                                            }
                                                            copyResult =
                                                                    true;
                                                        } catch (IOException e) {
                                                            TError.makeError(
                                                                    aError,
                                                                    TErrorCode.OtherError,
                                                                    "缓存下载内容失败",
                                                                    e);
                                                        }
                                                        return copyResult;
                                                    }
                                                });
                            }
                        });
				if(!mRet){
					// Keeps any more specific error already set during the download or copy, and
					// reports a generic download failure only otherwise.
					if(!TError.hasError(aError)){
						TError.makeError(aError, TErrorCode.ServerHttpError, 
								FContext.getString(R.string.biz_download_fail), null);
					}
				}
				else{
					// Reads back from the cache so aProc sees the stored file; this can still be
					// false if that read fails.
					result = this.constantGet(aUrl, aProc);
				}
			}
		}
		return result;
	}
	public void init(){
		this.innerInit();
	}
	public void unInit(){
		this.innerUnInit();
	}
	private static TCacheManager FInstance;
	/**
	 * Replaces any previous instance without calling its unInit.
	 */
	public static final void buildInstance(Context aContext){
		FInstance = new TCacheManager(aContext);
	}
	/**
	 * Does not close the index, so unInit should be called first.
	 */
	public static final void releaseInstance(){
		FInstance = null;
	}
	/**
	 * Returns null before buildInstance and after releaseInstance.
	 */
	public static final TCacheManager instance(){
		return FInstance;
	}
}
