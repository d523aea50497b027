package com.dorraria.itlp.cycii.ui.controls.activity;

import android.app.Activity;

/** The base of the app's plain activities. */
public class TActivity extends Activity {
}
