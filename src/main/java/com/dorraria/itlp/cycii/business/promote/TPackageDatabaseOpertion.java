/*
 * Empty subclass of TDatabaseOpertion, visible only inside the promote package.
 */
package com.dorraria.itlp.cycii.business.promote;

import com.dorraria.itlp.cycii.business.database.TDatabaseOpertion;

final class TPackageDatabaseOpertion extends TDatabaseOpertion {

}
