package com.dorraria.itlp.cycii.ui.two.common.activity;

/**
 * Operations a list screen offers its fragments. TListActivity implements them by forwarding to
 * the top and bottom bars of TIosActivity.
 */
public interface IListActivity
{
  /**
   * 设置标题
   * @param aTitle 标题
   */
  void setActivityTitle(String aTitle);

  /**
   * 设置所有按钮为默认的（返回／没有）
   */
  void setActivityButtonsDefault();

  /**
   * 设置取消按钮按钮（左上角），会清空Top左边的所有按钮
   * @param aListener 事件处理对象
   */
  void setActivityCancelButton( TIosButton.IOnClickListener aListener );

  /**
   * 设置编辑按钮（右上角），会清空Top右边的所有按钮
   * @param aListener 事件处理对象
   */
  void setActivityEditButton( TIosButton.IOnClickListener aListener );

  /**
   * 弹出浮动菜单
   * @param aAnchor 锚点控件，有效的类型:{@link TIosButton} , {@link android.view.View}
   * @param aButtons 浮动菜单项
   */
  void activityPopupMenu(Object aAnchor, TIosButton... aButtons);

  /**
   * 关闭Activity
   */
  void finishActivity();

}
