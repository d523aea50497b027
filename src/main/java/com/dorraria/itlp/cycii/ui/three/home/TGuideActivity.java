/*
 * Shows a two-page swipeable introduction with a row of dot indicators; the second page holds a
 * button that finishes the activity. onCreate builds both page views and one indicator image per
 * page up front. The pager adapter adds and removes those same view objects, and the page listener
 * moves the focus dot to the selected page. The "isFirst" flag comes from saved state, or else the
 * intent. It is saved again with instance state and decides whether the back key may close the
 * guide.
 */
package com.dorraria.itlp.cycii.ui.three.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.activity.TActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.ArrayList;

public class TGuideActivity extends TActivity {

	private ViewPager viewPager;
	/**
	 * Both page views are built once in onCreate. The adapter uses each view both as the page and
	 * as its key object.
	 */
	private ArrayList<View> pageViews;
	/**
	 * One indicator per page: entry i belongs to page i.
	 */
	private ImageView[] imageViews;
	private ViewGroup main;
	private ViewGroup group;

	/**
	 * While true, the back key does nothing, so the guide can only be left through the button on
	 * the last page. It defaults to true when neither the saved state nor the intent sets it.
	 */
	private boolean isFirst = true;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is set, which happens later at
		// setContentView(main).
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		// Saved state takes precedence over the intent, so a recreated guide keeps the flag it
		// had.
		if (savedInstanceState != null) {
			isFirst = savedInstanceState.getBoolean("isFirst", true);
		} else {
			isFirst = getIntent().getBooleanExtra("isFirst", true);
		}

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();

		View view;
		// Pages are inflated without a parent because the pager attaches them in instantiateItem.
		view = inflater.inflate(R.layout.three_activity_guide_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image1);
		imageView.setImageResource(R.drawable.three_activity_guide_one);
		pageViews.add(view);

		view = inflater.inflate(R.layout.three_activity_guide_item, null);
		imageView = (ImageView) view.findViewById(R.id.image1);
		imageView.setImageResource(R.drawable.three_activity_guide_two);
		// Only the second page makes linear1 visible and wires its button to finish the guide.
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.linear1);
		linearLayout.setVisibility(View.VISIBLE);
		ImageButton button = (ImageButton) view.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pageViews.add(view);

		// The array is sized after both pages are added, so it holds two indicators.
		imageViews = new ImageView[pageViews.size()];

		main = (ViewGroup) inflater.inflate(R.layout.three_activity_guide_main,
				null);
		viewPager = (ViewPager) main.findViewById(R.id.page1);
		group = (ViewGroup) main.findViewById(R.id.linear1);

		// Each dot gets 3 dp of padding on both sides, so neighbouring dots sit 6 dp apart.
		int padding = TUiUtils.dpToPx(this, 3);
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView mImageView = new ImageView(this);
			mImageView.setPadding(padding, 0, padding, 0);
			group.addView(mImageView,
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			imageViews[i] = mImageView;
			// Page 0 is shown first, so its dot starts focused.
			if (i == 0) {
				imageViews[i]
						.setImageResource(R.drawable.two_activity_guide_page_indicator_focus);
			} else {
				imageViews[i]
						.setImageResource(R.drawable.two_activity_guide_page_indicator);
			}
		}

		setContentView(main);

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so an identity check recognises the page.
			return arg0 == arg1;
		}

		/**
		 * The stored view is only detached, not discarded; instantiateItem attaches the same
		 * object again when the page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; the pages are rebuilt in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// After the loop, only the selected dot shows focus. For example, selecting page 1
			// leaves dot 0 plain and dot 1 focused.
			for (int i = 0; i < imageViews.length; i++) {

				imageViews[arg0]
						.setImageResource(R.drawable.two_activity_guide_page_indicator_focus);

				if (arg0 != i) {
					imageViews[i]
							.setImageResource(R.drawable.two_activity_guide_page_indicator);
				}
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This value is read back at the savedInstanceState branch in onCreate.
		outState.putBoolean("isFirst", isFirst);
	}

	@Override
	public void onBackPressed() {

		// When isFirst is true, the back press is swallowed.
		if (!isFirst) {
			finish();
		}
	}
	

}
