/*
 * A PopupWindow subclass that adds no members of its own.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

import android.widget.PopupWindow;

public class TPopupMenu extends PopupWindow {

}
