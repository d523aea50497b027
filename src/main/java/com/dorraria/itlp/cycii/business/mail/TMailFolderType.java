/*
 * Lists the mail folder kinds. Each carries a caption from I18n.i18n, fetched once when the enum
 * loads, and a CanUiShow flag.
 */
package com.dorraria.itlp.cycii.business.mail;

import com.dorraria.itlp.cycii.business.utils.I18n;

public enum TMailFolderType {
  RootFolder(I18n.i18n("邮件夹"), false),
  Receiving(I18n.i18n("收信中箱"), false),
  Sending(I18n.i18n("发信中箱"), false),
  InBox(I18n.i18n("收信箱"), true),
  Inquiry(I18n.i18n("询盘"), true),
  Draft(I18n.i18n("草稿箱"), true),
  OutBox(I18n.i18n("已发信箱"), true),
  ThrashBag(I18n.i18n("垃圾箱"), true),
  TranslateBox(I18n.i18n("翻译箱"), false),
  DeletedBag(I18n.i18n("删除箱"), false);

  public final String Caption;
  /**
   * True for InBox, Inquiry, Draft, OutBox and ThrashBag only.
   */
  public final boolean CanUiShow;

  TMailFolderType(String aCaption, boolean aCanUiShow) {
    Caption = aCaption;
    CanUiShow = aCanUiShow;
  }
}
