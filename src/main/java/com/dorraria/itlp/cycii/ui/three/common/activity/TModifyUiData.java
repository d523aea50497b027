/*
 * Shared screen state whose save and restore hooks do nothing unless overridden.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import android.os.Bundle;

public abstract class TModifyUiData {
	
	protected void restoreState(Bundle aSavedState) {
	}
	protected void saveState(Bundle aOutState) { 
	}
	
}
