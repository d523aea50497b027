package com.dorraria.itlp.cycii.business.mail;

import com.dorraria.itlp.cycii.business.type.TResPath;

/**
 * 侦听邮件刚刚被删除了的接口。
 */
public interface IMailDeletedObserver {

  /**
   * 邮件刚刚被删除。
   *
   * @param aPaths 被删除邮件的路径
   */
  void onDeleted(TResPath[] aPaths);
}
