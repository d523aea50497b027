package com.dorraria.itlp.cycii.business.resource.type;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;

/**资源访问接口*/
public interface IResVisitor {

    /** 获取资源路径 */
    TResPath path();

    /** 获取资源类型*/
    TResType type();

    /** 获取列表选项，可能为null */
    IResListOption option();

    /** 获取条目数目 */
    int count();

    /** 移动到指定索引，返回操作成功还是失败（索引超出范围） */
    boolean moveTo(int aIndex);

    /** 获取当前条目 */
    TResPath current();

    /** 是否还有更多数据需要获取 */
    boolean hasMore();
}
