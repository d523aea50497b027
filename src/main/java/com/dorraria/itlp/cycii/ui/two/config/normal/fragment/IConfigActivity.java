/*
 * Navigation callbacks a config fragment calls on its host activity; TConfigHomeFragment refuses
 * to attach to an activity that lacks them.
 */
package com.dorraria.itlp.cycii.ui.two.config.normal.fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

/**
 * 配置 Activity 接口。
 * */
public interface IConfigActivity
{
    void displayResourceBrower();

    void displayDebugTest();

    /**
     * 增加账户。
     * */
    void displayAddAccount();

    /**
     * 编辑账户。
     * */
    void displayEditAccount(TResPath aPath);

    void displayGYDebugTest();
}
