package com.dorraria.itlp.cycii.business.resource.type;

/**关于资源列表的选项*/
public interface IResListOption {
    /** 复制本对象，必须为深拷贝 */
    IResListOption copy();
}
