package com.dorraria.itlp.cycii.business.resource.opertion;

/**
 * 邮件相关的列表操作
 */
public interface IListMailOpertion {

    /**
     * 判定是否为邮件相关的列表操作
     */
    String matchString();
}
