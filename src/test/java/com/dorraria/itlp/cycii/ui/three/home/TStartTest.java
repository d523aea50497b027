/*
 * Follows the splash screen through its delayed hand-off. A first run starts the guide for a
 * result and then the main screen, while a later run goes straight to the main screen. The looper
 * clock is moved three seconds ahead each time so the splash's delayed work fires.
 */
package com.dorraria.itlp.cycii.ui.three.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class TStartTest extends TCentreServerTestBase {

	private static Intent splashNext() {
		TSplashActivity mSplash = Robolectric.buildActivity(TSplashActivity.class).setup().get();
		// Three seconds of looper time, enough for the splash delay these tests rely on.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return shadowOf(mSplash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainScreenAndLaterRunsGoStraightToIt() {
		// Back on the splash before its delay ends starts nothing.
		ActivityController<TSplashActivity> mLeft = Robolectric.buildActivity(TSplashActivity.class).setup();
		mLeft.get().onBackPressed();
		mLeft.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The splash was backed out of and destroyed before its delay ran, so nothing was started
		// for a result.
		assertNull(shadowOf(mLeft.get()).getNextStartedActivityForResult());

		TSplashActivity mSplash = Robolectric.buildActivity(TSplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent mGuideIntent = shadowOf(mSplash).getNextStartedActivityForResult().intent;
		assertEquals(TGuideActivity.class.getName(), mGuideIntent.getComponent().getClassName());

		TGuideActivity mGuide = Robolectric.buildActivity(TGuideActivity.class, mGuideIntent).setup().get();
		ViewPager mPager = (ViewPager) mGuide.findViewById(R.id.page1);
		assertEquals(2, mPager.getAdapter().getCount());
		mGuide.onBackPressed();
		// Back does not close the guide; only the button on its second page does.
		assertTrue(!mGuide.isFinishing());
		mPager.setCurrentItem(1);
		View mPage2 = mPager.getChildAt(1);
		mPage2.findViewById(R.id.button1).performClick();
		assertTrue(mGuide.isFinishing());

		// Even a cancelled guide result leads the splash on to the main screen.
		shadowOf(mSplash).receiveResult(mGuideIntent, Activity.RESULT_CANCELED, null);
		assertEquals(TMainActivity.class.getName(), shadowOf(mSplash).getNextStartedActivity().getComponent().getClassName());

		// The guide has now been seen once, so a fresh splash starts the main screen directly.
		assertEquals(TMainActivity.class.getName(), splashNext().getComponent().getClassName());
	}
}
