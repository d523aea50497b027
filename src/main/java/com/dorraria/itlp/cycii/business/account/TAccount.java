/*
 * Mutable record of one account. It holds the central-server login, the POP3 and SMTP connection
 * settings, and creation and save timestamps. It can only be constructed inside its package, and
 * TAccountManager.createAccount provides new instances.
 */
package com.dorraria.itlp.cycii.business.account;

import java.util.Date;

/**
 * 一个账户的信息<br>
 * <br>
 */
public final class TAccount {
	/** 账户的创建时间 */
	public Date CreateDate;
	/** 账户本地信息的最后保存时间 */
	public Date LastSaveDate;
	
	/** 账户的标题 */
	public String Caption;
	/** 账户的EMail地址 */
	public String Email;
	/** 登录中心服务器的用户名，一般是账户EMail地址 */
	public String UserName;
	/** 登录中心服务器的密码 */
	public String Password;
	/** POP3邮件服务器主机地址 */
	public String Pop3Host;
	/** POP3邮件服务器主机监听的端口 */
	public int Pop3Port;
	/** 表示连接POP3邮件服务器是否使用SSL加密连接 */
	public boolean Pop3HasSsl;
	/** SMTP邮件服务器主机地址 */
	public String SmtpHost;
	/** SMTP邮件服务器主机监听的端口 */
	public int SmtpPort;
	/** 表示连接SMTP邮件服务器是否使用SSL加密连接 */
	public boolean SmtpHasSsl;
	
	TAccount(){
		resetToDefault();
	}
	
	/**
	 * 重置账户的数据成员成默认值
	 */
	public void resetToDefault(){
		// Defaults are POP3 port 110 and SMTP port 25, both without SSL. CreateDate and
		// LastSaveDate are not touched here and keep their current values.
		Caption = null;
		Email = null;
		UserName = null;
		Password = null;
		Pop3Host = null;
		Pop3Port = 110;
		Pop3HasSsl = false;
		SmtpHost = null;
		SmtpPort = 25;
		SmtpHasSsl = false;
	}
}
