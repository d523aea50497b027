/*
 * Provides one shared place to find the app's external storage folders and open its two database
 * helpers. buildInstance must run before instance() returns anything but null; releaseInstance
 * clears it again. The directory methods call Context.getExternalFilesDir, which returns null when
 * shared storage is unavailable. Each fetch method then passes the data root to a new helper,
 * which the caller hands back to the matching release method.
 */
package com.dorraria.itlp.cycii.business.database;

import android.content.Context;

import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.data.TAccountDatabaseHelper;
import com.dorraria.itlp.cycii.data.TConfigDatabaseHelper;

import java.io.File;

public final class TDatabaseManager
{
    /**
     * Kept for the life of the instance and used for every directory lookup and helper
     * constructor.
     */
    private final Context FContext;
    
    //inner
    private void innerInit()
    {

    }

    private void innerUnInit()
    {
        
    }
    
    //file
    public File tempDirectory()
    {
        // The "Temp" subfolder of the app's external files area, or null when that storage is
        // unavailable.
        File mTempDirFile = FContext.getExternalFilesDir("Temp");
        return mTempDirFile;
    }
    
    /**
     * Returns null if the Temp folder or the GUID is missing; otherwise a new, uncreated path,
     * e.g. ".jpg" gives "<guid>.jpg" inside Temp.
     */
    public File tempFile(String aExt)
    {
        File file = null;
        File mTempDirFile = tempDirectory();
        if (mTempDirFile != null)
        {
            String mId = TBizUtils.stringOfGuid();
            if (mId != null)
            {
                file = new File(mTempDirFile, mId + TBizUtils.stringOfNotNull(aExt));
            }
        }
        return file;
    }
    
    /**
     * Deletes only the direct entries of Temp, not the folder itself.
     */
    public void clearTempDirector()
    {
        File mTempFile = tempDirectory();
        if(mTempFile != null)
        {
            File[] mFileArray = mTempFile.listFiles();
            for(File mFile : mFileArray)
            {
                mFile.delete();
            }
        }
    }

    public File dataRootDirectory()
    {
        File mDirFile = FContext.getExternalFilesDir(null);
        if(mDirFile == null)
        {
            mDirFile = null;
        }
        return mDirFile;
    }

    public File PicDirectory()
    {
        File mDirFile = FContext.getExternalFilesDir("pic");
        if(mDirFile == null)
        {
            mDirFile = null;
        }
        return mDirFile;
    }

    //database config
    public TConfigDatabaseHelper fetchConfigDatabase()
    {
        File mRootDirector = dataRootDirectory();
        // Builds a new helper on each call rather than reusing one, so every fetch should be
        // paired with releaseConfigDatabase.
        return (mRootDirector == null) ? null : new TConfigDatabaseHelper(FContext, mRootDirector);
    }

    /**
     * Null is accepted and ignored, so a failed fetch's result can be passed straight back.
     */
    public void releaseConfigDatabase(TConfigDatabaseHelper aDatabaseHelper)
    {
        if (aDatabaseHelper != null)
        {
            aDatabaseHelper.close();
        }
    }

    //database account
    public TAccountDatabaseHelper fetchAccountDatabase()
    {
        File mRootDirector = dataRootDirectory();
        // Same pattern as the config database: a fresh helper rooted at the external files area,
        // or null without storage.
        return (mRootDirector == null) ? null : new TAccountDatabaseHelper(FContext, mRootDirector);
    }

    public void releaseAccountDatabase(TAccountDatabaseHelper aDatabaseHelper)
    {
        if (aDatabaseHelper != null)
        {
            aDatabaseHelper.close();
        }
    }



    //Singleton
    private static TDatabaseManager FInstance = null;
    
    private TDatabaseManager(Context aContext)
    {
        FContext = aContext;
    }
    
    public void init()
    {
        innerInit();
    }
    
    public void unInit()
    {
        innerUnInit();
    }
    
    public static final void buildInstance(Context aContext)
    {
        // Replaces any earlier instance without calling unInit on it.
        FInstance = new TDatabaseManager(aContext);
    }
    
    public static final void releaseInstance()
    {
        FInstance = null;
    }
    
    public static final TDatabaseManager instance()
    {
        return FInstance;
    }
}
