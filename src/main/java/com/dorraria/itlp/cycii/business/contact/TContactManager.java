/*
 * Singleton that exposes contact folders, groups and contacts as browsable resources, and passes
 * contact edits through to TPackageServerOpertion. init registers three visitor factories with
 * TResVisitorFactoryDictionary, one per resource type: account to folder, folder to groups, group
 * to contacts. Listing a folder fetches its groups from the server and caches them by id;
 * getContactGroup and the group factory's display strings then read only that cache. The required
 * order is buildInstance, then init before any use, and unInit before releaseInstance. Calling
 * init twice throws, and calling unInit without init fails.
 */
package com.dorraria.itlp.cycii.business.contact;

import android.content.Context;

import com.dorraria.itlp.cycii.business.resource.factory.TArrayResVisitor;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryBase;
import com.dorraria.itlp.cycii.business.resource.factory.TResVisitorFactoryDictionary;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TContactManager
{
    /**
     * Throws if any factory is already set, which blocks a second init; the cache sizes are only
     * initial capacities.
     */
    private void innerInit()
    {
        if(FFolderResVisitorFactory != null || FGroupResVisitorFactory != null || FResVisitorFactory != null)
        {
            throw new RuntimeException();
        }

        FFolderResVisitorFactory = new TFolderResVisitorFactory();
        FGroupResVisitorFactory = new TGroupResVisitorFactory();
        FResVisitorFactory = new TResVisitorFactory();

        TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.ContactFolder, FFolderResVisitorFactory);
        TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.ContactGroup, FGroupResVisitorFactory);
        TResVisitorFactoryDictionary.registerResVisitorFactory(TResType.Contact, FResVisitorFactory);

        FContactGroupCacheMap = new HashMap<String, TContactGroup>(32);
        FContactCacheMap = new HashMap<String, TContact>(100);
        FContactCacheList = new ArrayList<String>(100);
    }

    public void init()
    {
        innerInit();
    }

    /**
     * The caches are cleared and set to null here, so no lookup may run after this, because the
     * synchronized blocks would then lock on null.
     */
    private void innerUnInit()
    {
        FContactGroupCacheMap.clear();
        FContactGroupCacheMap = null;

        FContactCacheMap.clear();
        FContactCacheList.clear();
        FContactCacheMap = null;
        FContactCacheList = null;

        // Guards against unregistering when init never completed.
        if(FFolderResVisitorFactory == null || FGroupResVisitorFactory == null || FResVisitorFactory == null)
        {
            throw new RuntimeException();
        }
        TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.ContactFolder, FFolderResVisitorFactory);
        TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.ContactGroup, FGroupResVisitorFactory);
        TResVisitorFactoryDictionary.unRegisterResVisitorFactory(TResType.Contact, FResVisitorFactory);
        FFolderResVisitorFactory = null;
        FGroupResVisitorFactory = null;
        FResVisitorFactory = null;
    }

    public void unInit()
    {
        innerUnInit();
    }

    /**
     * Returns group ids in server order, or null when the server call fails, in which case aError
     * is filled by the callee. Each group is also put into the cache, replacing any entry with the
     * same id; groups no longer returned stay cached.
     */
    private List<TResId> getGroupResIds(TResPath aPath, TError aError)
    {
        // 获取所有联系人分组列表 ...
        final List<TContactGroup> mContactGroupList = TPackageServerOpertion.getAllContactGroupList(aPath, aError);
        if(mContactGroupList != null)
        {
            // The lock is held for the whole loop, so readers never see a half-filled batch.
            synchronized(FContactGroupCacheMap)
            {
                final ArrayList<TResId> mList = new ArrayList<TResId>(mContactGroupList.size());
                for(TContactGroup cg : mContactGroupList)
                {
                    final String mId = cg.getGroupId();
                    mList.add(new TResId(TResType.ContactGroup, mId));
                    FContactGroupCacheMap.put(mId, cg);
                }
                return mList;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads the cache only and never calls the server. It returns null when the path is not a
     * group path or the group has not been listed yet.
     */
    public TContactGroup getContactGroup(TResPath aPath)
    {
        final TContactGroup mContactGroup;
        if(TResPathUtils.isContactGroupPath(aPath))
        {
            synchronized(FContactGroupCacheMap)
            {
                mContactGroup = FContactGroupCacheMap.get(aPath.last().Id);
            }
        }
        else
        {
            mContactGroup = null;
        }

        return mContactGroup;
    }

    /**
     * Fetches the group from the server on every call, with no caching, and maps its contacts to
     * Contact ids in list order.
     */
    private List<TResId> getContactResIds(TResPath aPath, TError aError)
    {
        // 获取联系人分组 ...
        final TContactGroup mContactGroup = TPackageServerOpertion.getContactGroupById(aPath, aError);
        if(mContactGroup == null)
        {
            return null;
        }
        else
        {
            // 生成分组内联系人的资源标识列表 ...
            final List<TContact> mContactList = mContactGroup.getContacts();
            final ArrayList<TResId> mList = new ArrayList<TResId>(mContactList.size());
            for(TContact c : mContactList)
            {
                final String mId = c.getContactId();
                mList.add(new TResId(TResType.Contact, mId));
            }
            return mList;
        }
    }

    /**
     * This and the following public methods forward unchanged to TPackageServerOpertion, which
     * validates the path and fills aError.
     */
    public List<TContactGroup> getAllContactGroupList(TResPath aPath, TError aError)
    {
        return TPackageServerOpertion.getAllContactGroupList(aPath, aError);
    }

    public List<TContactLetter> getAllContactList(TResPath aPath, String searchText, TError aError)
    {
        return TPackageServerOpertion.getAllContactList(aPath, searchText, aError);
    }

    public List<TContact> getContactListByGroupIds(TResPath aPath, String groupIds, String contactsIds, TError aError)
    {
        return TPackageServerOpertion.getContactListByGroupIds(aPath, groupIds, contactsIds, aError);
    }

    public TContact getContactById(TResPath aPath, TError aError)
    {
        return TPackageServerOpertion.getContactById(aPath, aError);
    }

    public TContactGroup getContactGroupById(TResPath aPath, TError aError)
    {
        return TPackageServerOpertion.getContactGroupById(aPath, aError);
    }

    public Boolean addContactGroup(TResPath aPath, TContactGroup mContactGroup, String contactsIds, TError aError)
    {
        return TPackageServerOpertion.addContactGroup(aPath, mContactGroup, contactsIds, aError);
    }

    public Boolean addContact(TResPath aPath, TContact mContact, TError aError)
    {
        return TPackageServerOpertion.addContact(aPath, mContact, aError);
    }

    public Boolean batDeleteContact(TResPath aPath, String contactsIds, TError aError)
    {
        return TPackageServerOpertion.batDeleteContact(aPath, contactsIds, aError);
    }

    public Boolean batDeleteContactGroups(TResPath aPath, String groupIds, TError aError)
    {
        return TPackageServerOpertion.batDeleteContactGroups(aPath, groupIds, aError);
    }

    public Boolean batDeleteContactGroupContacts(TResPath aPath, String contactsIds, TError aError)
    {
        return TPackageServerOpertion.batDeleteContactGroupContacts(aPath, contactsIds, aError);
    }

    private TResVisitorFactory FResVisitorFactory;

    /**
     * Lists the contacts inside a group; a path that is not a group path yields ParamError and a
     * null visitor.
     */
    private final class TResVisitorFactory extends TResVisitorFactoryBase
    {
        @Override
        public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError)
        {
            // aError is reset first, so a successful listing leaves it marked ok.
            TError.makeOk(aError);
            if(!TResPathUtils.isContactGroupPath(aPath))
            {
                return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
            }
            else
            {
                return new TArrayResVisitor(aPath, TResType.Contact, aOption, false, getContactResIds(aPath, aError));
            }
        }
    }

    private TGroupResVisitorFactory FGroupResVisitorFactory;

    /**
     * Lists the groups inside the contact folder; each listing also refreshes the group cache used
     * by the two string methods below.
     */
    private final class TGroupResVisitorFactory extends TResVisitorFactoryBase
    {
        @Override
        public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError)
        {
            TError.makeOk(aError);
            if(!TResPathUtils.isContactFolderPath(aPath))
            {
                return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
            }
            else
            {
                return new TArrayResVisitor(aPath, TResType.ContactGroup, aOption, false, getGroupResIds(aPath, aError));
            }
        }

        @Override
        public String goodStringOfResource(TResPath aPath)
        {
            final TContactGroup mGroup = getContactGroup(aPath);
            return mGroup == null ? null : mGroup.getName();
        }

        /**
         * Builds a two-line summary (name and member count) from the cached group, or a
         * no-information line when the group is not cached.
         */
        @Override
        public String detailStringOfResource(TResPath aPath)
        {
            final StringBuilder mSb = new StringBuilder(1024);
            mSb.append(I18n.i18n("联系人组信息：\n"));

            final TContactGroup mGroup = getContactGroup(aPath);
            if(mGroup == null)
            {
                mSb.append(I18n.i18n("  没有分组信息"));
            }
            else
            {
                mSb.append(I18n.i18n("  名称：")).append(mGroup.getName()).append('\n');
                mSb.append(I18n.i18n("  人数：")).append(mGroup.getContactsCount()).append('\n');
            }

            return mSb.toString();
        }
    }

    private TFolderResVisitorFactory FFolderResVisitorFactory;

    /**
     * Each account has exactly one fixed contact folder, with id "0". A path that is not an
     * account path returns null and does not touch aError.
     */
    private final class TFolderResVisitorFactory extends TResVisitorFactoryBase
    {
        private TResId[] FResIds = {new TResId(TResType.ContactFolder, "0")};
        private String[] FInfos = {I18n.i18n("联系人夹")};

        @Override
        public IResVisitor createVisitor(TResPath aPath, IResListOption aOption, TError aError)
        {
            if(!TResPathUtils.isAccountPath(aPath))
            {
                return null;
            }
            else
            {
                return new TArrayResVisitor(aPath, TResType.ContactFolder, aOption, false, FResIds);
            }
        }

        @Override
        public String goodStringOfResource(TResPath aPath)
        {
            // Returns the folder label only when the path is a folder path whose last id equals
            // the fixed folder id; otherwise it returns null.
            return !TResPathUtils.isContactFolderPath(aPath) || !FResIds[0].isEquals(aPath.last()) ? null : FInfos[0];
        }
    }

    // 联系人组缓存表 ...
    private HashMap<String, TContactGroup> FContactGroupCacheMap;
    // 联系人缓存 ...
    private HashMap<String, TContact> FContactCacheMap;
    private ArrayList<String> FContactCacheList;

    /**
     * Builds the account's root contact folder path by appending a ContactFolder id of 0 to the
     * account prefix of aPath.
     */
    public TResPath getRootFolderPathByAccountPath(TResPath aPath)
    {
        if(aPath == null)
        {
            return null;
        }
        else
        {
            final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
            return TResPath.pathOfAppend(mAccountPath, new TResId(TResType.ContactFolder, 0));
        }
    }

    /**
     * A null path gives null; otherwise mId is appended unchecked as a Contact id.
     */
    public TResPath AppendContactPath(TResPath aPath, String mId)
    {
        if(aPath == null)
        {
            return null;
        }
        else
        {
            return TResPath.pathOfAppend(aPath, new TResId(TResType.Contact, mId));
        }
    }

    public TResPath AppendContactGroupPath(TResPath aPath, String mId)
    {
        if(aPath == null)
        {
            return null;
        }
        else
        {
            return TResPath.pathOfAppend(aPath, new TResId(TResType.ContactGroup, mId));
        }
    }

    private final Context FContext;

    private TContactManager(Context aContext)
    {
        FContext = aContext;
    }

    private static TContactManager FInstance;

    /**
     * Replaces any existing instance without calling unInit on it; instance() returns null before
     * this call and after releaseInstance.
     */
    public static final void buildInstance(Context aContext)
    {
        FInstance = new TContactManager(aContext);
    }

    public static final void releaseInstance()
    {
        FInstance = null;
    }

    public static final TContactManager instance()
    {
        return FInstance;
    }
}
