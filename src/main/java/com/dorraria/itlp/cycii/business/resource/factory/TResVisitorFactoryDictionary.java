/*
 * Process-wide registry that maps each TResType to one IResVisitorFactory and holds two observer
 * lists. One list is notified at once on the caller's thread; the other is notified later through
 * a Handler. Registration calls throw RuntimeException on null input, duplicates or unknown
 * entries instead of returning errors. notifyChanged and notifyModified call the non-UI observers
 * inline first, then post the same event to the Handler for the UI-safe list.
 */
package com.dorraria.itlp.cycii.business.resource.factory;

import android.os.Handler;

import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitorFactory;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;

import java.util.HashMap;
import java.util.Map;

public final class TResVisitorFactoryDictionary {

    /**
     * A null type returns null without querying the map.
     */
    public static IResVisitorFactory fetchResVisitorFactory(TResType aType) {
        return aType == null ? null : FFactoryMap.get(aType);
    }
    
    /**
     * A type may hold only one factory, and registering a second throws until the first is
     * removed. The HashMap has no lock, so concurrent registration and lookup are not coordinated
     * here.
     */
    public static void registerResVisitorFactory(TResType aType, IResVisitorFactory aFactory) {
        do {
            if (aType == null || aFactory == null) {
                throw new RuntimeException(I18n.i18n("无效资源类型或资源访问器工厂是 null"));
            }
            
            IResVisitorFactory mFactory = FFactoryMap.get(aType);
            if (mFactory != null) {
                throw new RuntimeException(I18n.i18n("资源类型已经注册了资源访问器工厂"));
            }
            FFactoryMap.put(aType, aFactory);
        } while (false);
    }
    
    /**
     * Removal requires the same factory instance that was registered; any other instance, or none,
     * throws.
     */
    public static void unRegisterResVisitorFactory(TResType aType, IResVisitorFactory aFactory) {
        do {
            if (aType == null || aFactory == null) {
                throw new RuntimeException(I18n.i18n("无效资源类型或资源访问器工厂是 null"));
            }
            
            IResVisitorFactory mFactory = FFactoryMap.get(aType);
            if (mFactory != aFactory) {
                throw new RuntimeException(I18n.i18n("资源访问器工厂没有被注册"));
            }
            FFactoryMap.remove(aType);
        } while (false);
    }
    
    /**
     * aUiThreadSafe picks the list whose callbacks run through FUiHandler. Registering the same
     * observer, type and path a second time makes addObserver return null, which this method turns
     * into a RuntimeException.
     */
    public static String registerObserver(TResPath aPath, TResType aType, boolean aUiThreadSafe, IResChangedObserver aObserver) {
        do {
            if (aObserver == null) {
                throw new RuntimeException(I18n.i18n("不能注册空资源改变观察者"));
            }
            
            if (aType == null) {
                throw new RuntimeException(I18n.i18n("不能注册空资源类型的改变观察者"));
            }
            
            String mHandle = null;
            if (! aUiThreadSafe) {
                mHandle = FNoUiSafeObserverList.addObserver(aPath, aType, aObserver);
            } else {
                mHandle = FUiSafeObserverList.addObserver(aPath, aType, aObserver);
            }
            
            if (mHandle == null) {
                throw new RuntimeException(I18n.i18n("注册改变观察者失败"));
            }
            
            return mHandle;
        } while (false);
    }
    
    /**
     * Looks for the handle in the non-UI list first, then in the UI list; a handle in neither
     * throws.
     */
    public static void unRegisterObserver(String aHandle) {
        do {
            if (aHandle == null) {
                throw new RuntimeException(I18n.i18n("不能反注册空资源改变观察者"));
            }
            
            if (FNoUiSafeObserverList.removeObserver(aHandle)) {
                break;
            }
            
            if (FUiSafeObserverList.removeObserver(aHandle)) {
                break;
            }
            
            throw new RuntimeException(I18n.i18n("资源改变观察者没有被注册"));
        } while (false);
    }
    
    public static void notifyChanged(final TResPath aPath, final TResType aType) {
        FNoUiSafeObserverList.notifyChanged(aPath, aType);
        // The UI-safe list is notified on the Handler's thread, after the non-UI observers have
        // already run.
        FUiHandler.post(new Runnable() {
            @Override
            public void run() {
                FUiSafeObserverList.notifyChanged(aPath, aType);    
            }
        });
    }
    
    public static void notifyModified(final TResPath aPath, final TResId aResId) {
        FNoUiSafeObserverList.notifyModified(aPath, aResId);
        FUiHandler.post(new Runnable() {
            @Override
            public void run() {
                FUiSafeObserverList.notifyModified(aPath, aResId);    
            }
        });
    }
    
    private static final Map<TResType, IResVisitorFactory> FFactoryMap = new HashMap<TResType, IResVisitorFactory>(16);
    
    private static final TResChangedObserverList FNoUiSafeObserverList = new TResChangedObserverList();

    private static final TResChangedObserverList FUiSafeObserverList = new TResChangedObserverList();
    
    /**
     * new Handler() binds to the Looper of the thread that initializes this class and throws if
     * that thread has none. The class must therefore first be touched on a Looper thread, such as
     * the main thread.
     */
    private static final Handler FUiHandler = new Handler();
    
}
