package com.dorraria.itlp.cycii.ui.two;

/**
 * This generation's guide: the same two pages as ui/three's guide, closed by the button on the
 * second page; Back is ignored while the extra "isFirst" is true (the default).
 */
public class TGuideActivity extends com.dorraria.itlp.cycii.ui.three.home.TGuideActivity {
}
