/*
 * Lets other components ask whether a list is currently in check mode.
 */
package com.dorraria.itlp.cycii.ui.two.contact.controls;

public interface ICheckState
{
	boolean isCheckMode();
}
