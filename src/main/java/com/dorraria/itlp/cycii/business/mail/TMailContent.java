/*
 * Holds the full content of one mail: five address lists, subject, date, message id, an InServer
 * flag, raw headers, the body as a URL or HTML string, and attachments. The nested holders have
 * private constructors. Entries can therefore be created only inside this class, and callers add
 * them through addFieldName and addAttachmentName. resetToDefault empties everything. copy makes
 * new header and attachment objects, so changing them in a copy leaves the original as it was.
 */
package com.dorraria.itlp.cycii.business.mail;

import java.util.ArrayList;
import java.util.Date;

/**
 * 邮件内容体。
 */
public final class TMailContent {

  /**
   * 单个header
   */
  public final static class THeader {
    public String Name;
    public String Value;

    private THeader() {
    }
  }

  /**
   * 多个header
   */
  public final static class THeaders {
    /**
     * Keeps insertion order and allows repeated header names; nothing merges or replaces entries.
     */
    private ArrayList<THeader> FList = new ArrayList<THeader>(32);

    private THeaders() {
    }

    public int count() {
      return FList.size();
    }

    public THeader at(int aIndex) {
      return FList.get(aIndex);
    }

    public void clear() {
      FList.clear();
    }

    public void addFieldName(String aName, String aValue) {
      THeader mHeader = new THeader();
      mHeader.Name = aName;
      mHeader.Value = aValue;

      FList.add(mHeader);
    }
  }

  public final static class TAttachment {
    public String Name;
    /**
     * 本地文件名，可能是null
     */
    public String LocalFileName;
    /**
     * 服务器Url，可能是null
     */
    public String ServerUrl;
    /**
     * 附件大小
     */
    public int Size;

    private TAttachment() {
    }
  }

  /**
   * 多个附件
   */
  public final static class TAttachments {
    private ArrayList<TAttachment> FList = new ArrayList<TAttachment>(4);

    private TAttachments() {
    }

    public int count() {
      return FList.size();
    }

    public TAttachment at(int aIndex) {
      return FList.get(aIndex);
    }

    public void clear() {
      FList.clear();
    }

    /**
     * Builds a local attachment: ServerUrl is set to null and Size to -1. The other overload sets
     * LocalFileName to null, so each entry built here fills one location field.
     */
    public void addAttachmentName(String aName, String aLocalFileName) {
      TAttachment mAttachment = new TAttachment();
      mAttachment.Name = aName;
      mAttachment.LocalFileName = aLocalFileName;
      mAttachment.ServerUrl = null;
      mAttachment.Size = -1;

      FList.add(mAttachment);
    }

    public void addAttachmentName(String aName, String aServerUrl, int aSize) {
      TAttachment mAttachment = new TAttachment();
      mAttachment.Name = aName;
      mAttachment.ServerUrl = aServerUrl;
      mAttachment.Size = aSize;
      mAttachment.LocalFileName = null;

      FList.add(mAttachment);
    }
  }

  /**
   * All the list fields are final and are emptied or refilled in place by resetToDefault and copy.
   */
  public final TMailAddresses From = new TMailAddresses();
  public final TMailAddresses To = new TMailAddresses();
  public final TMailAddresses Cc = new TMailAddresses();
  public final TMailAddresses Bcc = new TMailAddresses();
  public final TMailAddresses ReplyTo = new TMailAddresses();
  public String Subject;
  public Date Date;
  public String MessageId;
  public boolean InServer;
  public final THeaders Headers = new THeaders();
  public String BodyUrl;
  public String BodyHtmlString;
  public final TAttachments Attachments = new TAttachments();

  /**
   * Does not call resetToDefault, so a new instance has InServer false until resetToDefault sets
   * it to true.
   */
  TMailContent() {
  }

  public void resetToDefault() {
    From.clear();
    To.clear();
    Cc.clear();
    Bcc.clear();
    ReplyTo.clear();
    Subject = null;
    Date = null;
    MessageId = null;
    InServer = true;
    Headers.clear();
    BodyUrl = null;
    BodyHtmlString = null;
    Attachments.clear();
  }

  /**
   * Address lists get new lists sharing the same TMailAddress entries, and Date is shared by
   * reference. Headers and attachments are rebuilt as new objects.
   */
  TMailContent copy() {
    TMailContent mCopy = new TMailContent();

    mCopy.From.clearAndAddMailAddress(this.From);
    mCopy.To.clearAndAddMailAddress(this.To);
    mCopy.Cc.clearAndAddMailAddress(this.Cc);
    mCopy.Bcc.clearAndAddMailAddress(this.Bcc);
    mCopy.ReplyTo.clearAndAddMailAddress(this.ReplyTo);
    mCopy.Subject = this.Subject;
    mCopy.Date = this.Date;
    mCopy.MessageId = this.MessageId;
    mCopy.InServer = this.InServer;

    mCopy.Headers.clear();
    THeader mHeader;
    for (int i = 0, mCount = this.Headers.count(); i < mCount; i++) {
      mHeader = this.Headers.at(i);
      mCopy.Headers.addFieldName(mHeader.Name, mHeader.Value);
    }

    mCopy.BodyUrl = this.BodyUrl;
    mCopy.BodyHtmlString = this.BodyHtmlString;

    mCopy.Attachments.clear();
    TAttachment mAttachment, mAttachmentCopy;
    for (int i = 0, mCount = this.Attachments.count(); i < mCount; i++) {
      mAttachment = this.Attachments.at(i);

      mAttachmentCopy = new TAttachment();
      mAttachmentCopy.Name = mAttachment.Name;
      mAttachmentCopy.LocalFileName = mAttachment.LocalFileName;
      mAttachmentCopy.ServerUrl = mAttachment.ServerUrl;
      mAttachmentCopy.Size = mAttachment.Size;

      // Adds straight to FList because both addAttachmentName overloads force one field to null
      // and one overload forces Size to -1. Going around them copies all four fields exactly.
      mCopy.Attachments.FList.add(mAttachmentCopy);
    }

    return mCopy;
  }
}
