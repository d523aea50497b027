package com.dorraria.itlp.cycii.business.mail;

import com.dorraria.itlp.cycii.business.database.TDatabaseOpertion;

/**
 * 邮件包内部的database操作。
 */
final class TPackageDatabaseOpertion extends TDatabaseOpertion {

}
