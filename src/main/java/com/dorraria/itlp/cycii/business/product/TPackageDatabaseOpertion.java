/*
 * Package-private subclass of TDatabaseOpertion that adds no members or behavior.
 */
package com.dorraria.itlp.cycii.business.product;

import com.dorraria.itlp.cycii.business.database.TDatabaseOpertion;

final class TPackageDatabaseOpertion extends TDatabaseOpertion {
}
