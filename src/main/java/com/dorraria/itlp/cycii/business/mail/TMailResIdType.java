package com.dorraria.itlp.cycii.business.mail;

/**
 * 邮件资源Id类型。
 */
public enum TMailResIdType {
  /**
   * 普通邮件资源。
   */
  Mail,
  /**
   * 日期分组邮件资源。
   */
  DateGroup,
}
