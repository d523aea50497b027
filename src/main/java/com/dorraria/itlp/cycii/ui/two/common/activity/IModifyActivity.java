package com.dorraria.itlp.cycii.ui.two.common.activity;

/**
 * Operations an editing screen offers its content. TUiData is the screen's data type, and uiData()
 * returns the current screen's instance.
 */
public interface IModifyActivity<TUiData extends TModifyUiData>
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
   * 设置保存/确定(右上角)按钮
   * @param aListener 事件处理对象
   */
  void setActivitySaveButton( TIosButton.IOnClickListener aListener );

  /**
   * 设置编辑按钮(右上角)，会清空Top右边的所有按钮，不占用Bottom区域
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
   * 隐藏输入法软件盘
   */
  void activityHideSoftInput();

  /**
   * 取消当前界面编辑，并退回到上级界面（如果有）
   */
  void activitypopBackOrFinish();

  /**
   * 关闭Activity
   */
  void finishActivity();

  /**
   * 获取当前界面UI数据对象
   */
  TUiData uiData();
}
