/*
 * Lets a fragment take a back press; returning true stops the activity's default back handling.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

public interface IOnBackPressedListener
{
  boolean onBackPressed();
}
