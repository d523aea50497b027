/*
 * Base for the data object shared by a modify activity and its fragments, with empty hooks for
 * saving and restoring it through the instance-state Bundle.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

import android.os.Bundle;

public abstract class TModifyUiData {
	// ================================================================================
	// UI 状态
	// ================================================================================

	protected void restoreState( Bundle aSavedState ) {}
	protected void saveState( Bundle aOutState ) {}

}
