package com.dorraria.itlp.cycii.ui.controls.activity;

import android.support.v4.app.FragmentActivity;

/** The base of the app's activities that host support fragments. */
public class TFragmentActivity extends FragmentActivity {
}
