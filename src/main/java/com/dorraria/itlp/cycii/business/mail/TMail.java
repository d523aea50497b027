/*
 * Holds the summary data kept for one mail: dates, ids, size, summary text, origin, receipt and
 * read flags, language settings, sender and recipient lists, subject and attachment flag. The
 * package-private constructor fills the defaults through resetToDefault. copy then builds a second
 * instance field by field. From and To are filled through TMailAddresses rather than replaced, so
 * each instance keeps its own list objects.
 */
package com.dorraria.itlp.cycii.business.mail;

import java.util.Date;

/**
 * 邮件信息。
 */
public final class TMail {

  /**
   * 邮件出现的地方/来源
   */
  public enum TMailOriginType {
    /**
     * 新建
     */
    NewCreate,
    /**
     * 回复
     */
    Reply,
    /**
     * 转发
     */
    Relay,
    /**
     * pop3 收信
     */
    Pop3Receive,
    /**
     * 译信通 收信
     */
    DorrariaReceive,
    /**
     * 导入 收信
     */
    Import
  }

  /**
   * 创建日期
   */
  public Date CreateDate;
  /**
   * 最后保存日期
   */
  public Date LastSaveDate;
  /**
   * Uid值
   */
  public String Uid;
  /**
   * mid值
   */
  public String Mid;
  /**
   * 邮件大小
   */
  public int Size;
  /**
   * 概要摘要
   */
  public String Summary;
  /**
   * 邮箱出现的地方/来源
   */
  public TMailOriginType OriginType;
  /**
   * 可能是原始邮件Id。
   */
  public String OriginId;

  // 群发标识，说明这一封邮件是群发的。
  public boolean QunFaFlag;
  // 是否需要回执
  public boolean NeedReceiptFlag;
  // 是否已对回执进行处理
  public boolean ReceiptSendedFlag;
  // 邮件的已阅读标识
  public boolean SeenFlag;

  // 邮件的第一语种
  public int Language;
  // 邮件正文的当前外语
  public int CurrForeignLanguage;
  // 邮件想要的目标语言
  public int WantLanguage;
  // 邮件正文外文的的远程邮件Id
  public String CurrForeignMailId;

  /**
   * From and To are final, so code elsewhere and copy must empty and refill them instead of
   * assigning new lists.
   */
  public final TMailAddresses From = new TMailAddresses();
  public final TMailAddresses To = new TMailAddresses();
  public String Subject;
  public Date Date;
  public boolean HasAttachment;

  TMail() {
    resetToDefault();
  }

  /**
   * Only these fields get explicit defaults: OriginType NewCreate, Language 9997, WantLanguage and
   * CurrForeignLanguage -1. Every other field keeps the Java default of null, false or 0.
   */
  private void resetToDefault() {
    From.clear();
    To.clear();
    HasAttachment = false;
    OriginType = TMailOriginType.NewCreate;
    Language = 9997;
    WantLanguage = -1;
    CurrForeignLanguage = -1;
  }

  /**
   * Dates are copied by reference, so changing a Date object through one instance shows in the
   * other. The address lists are new lists holding the same TMailAddress entries, whose fields are
   * all final.
   */
  TMail copy() {
    TMail mCopy = new TMail();

    mCopy.CreateDate = this.CreateDate;
    mCopy.LastSaveDate = this.LastSaveDate;
    mCopy.Uid = this.Uid;
    mCopy.Mid = this.Mid;
    mCopy.Size = this.Size;
    mCopy.Summary = this.Summary;
    mCopy.OriginType = this.OriginType;
    mCopy.OriginId = this.OriginId;
    mCopy.QunFaFlag = this.QunFaFlag;

    mCopy.NeedReceiptFlag = this.NeedReceiptFlag;
    mCopy.ReceiptSendedFlag = this.ReceiptSendedFlag;
    mCopy.SeenFlag = this.SeenFlag;
    mCopy.Language = this.Language;
    mCopy.CurrForeignLanguage = this.CurrForeignLanguage;
    mCopy.WantLanguage = this.WantLanguage;
    mCopy.CurrForeignMailId = this.CurrForeignMailId;

    mCopy.From.clearAndAddMailAddress(this.From);
    mCopy.To.clearAndAddMailAddress(this.To);

    mCopy.Subject = this.Subject;
    mCopy.Date = this.Date;
    mCopy.HasAttachment = this.HasAttachment;

    return mCopy;
  }
}
