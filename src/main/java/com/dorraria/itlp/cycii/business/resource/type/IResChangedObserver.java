/*
 * Contract through which a listener hears that a resource at a path changed, with an operation
 * type, or that a resource's information changed.
 */
package com.dorraria.itlp.cycii.business.resource.type;

import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;

public interface IResChangedObserver {
    /**
     * 资源变化通知.
     */
    void resourceChanged(TResPath aPath, TResType aOpertionType);

    /**
     * 相关资源信息变化.
     */
    void resourceModified(TResPath aPath, TResId aResId);
}
