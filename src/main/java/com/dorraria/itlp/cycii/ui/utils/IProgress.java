/*
 * Two-step callback: executing receives a UI Handler, and completion takes no arguments.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.os.Handler;

public interface IProgress {

    public void executing(Handler aUiHandler);

    public void completion();
}
