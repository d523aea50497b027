package com.dorraria.itlp.cycii.business.resource.type;

import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;

/**资源访问接口构造*/
public interface IResVisitorFactory {

    /**预获取资源信息*/
    void prefetchResource(TResPath aResPath, final TError aError);

    /**判断资源是否已在本地存在*/
    boolean localExistResource(TResPath aResPath);

    /**简要资源描述*/
    String goodStringOfResource(TResPath aResPath);

    /**详细资源描述*/
    String detailStringOfResource(TResPath aResPath);

    /**构造新的资源访问接口*/
    IResVisitor createNewVisitor(TResVisitorInfo aResVisitorInfo, final TError aError);

    /**构造更多资源访问结果*/
    IResVisitor createMoreVisitor(TResVisitorInfo aResVisitorInfo, final TError aError);

    /**构造资源访问接口*/
    IResVisitor createVisitor(TResPath aResPath, final IResListOption aOption, final TError aError);
}
