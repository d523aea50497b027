package com.dorraria.itlp.cycii.ui.one.config.normal.fragment;

/** This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity. */
public interface IConfigActivity {
    /** 显示资源浏览界面 */
    public void displayResourceBrower();

    /** 显示调试、测试界面 */
    public void displayDebugTest();

    /** 显示添加邮箱界面 */
    public void displayAddAccount();
}
