/*
 * Title bar view with left, center and right areas, a title text, a left image button that
 * finishes the hosting activity, and a right text button. XML attributes can set the title,
 * inflate extra layouts into the left or right area, and hide either area. findCustomViewById then
 * looks those extra views up.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;

/**
 * title抽象组件
 * 
 */
public class TTitleActionBar extends LinearLayout {

	protected Context mContext;
	protected LayoutInflater inflater;
	protected LinearLayout leftLayout;
	protected LinearLayout rightLayout;
	protected LinearLayout centerLayout;
	protected TextView titleTextView;
	protected Button rightbutton;
	protected ImageButton leftbutton;

	/**
	 * This constructor inflates nothing, so every view field stays null and the setters below
	 * cannot be used.
	 */
	public TTitleActionBar(Context context) {
		super(context);
		mContext = context;
	}

	public TTitleActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor preview, inflation and lookups are skipped.
		if (isInEditMode()) {
			return;
		}

		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.one_control_contact_titleactionbar_layout,
				this, true);

		leftLayout = (LinearLayout) findViewById(R.id.titleactionbar_layout_leftLayout);
		rightLayout = (LinearLayout) findViewById(R.id.titleactionbar_layout_rightLayout);
		centerLayout = (LinearLayout) findViewById(R.id.titleactionbar_layout_centerLayout);
		titleTextView = (TextView) findViewById(R.id.titleactionbar_layout_title);
		rightbutton = (Button) findViewById(R.id.titleactionbar_layout_rightbutton);
		leftbutton = (ImageButton) findViewById(R.id.titleactionbar_layout_leftbutton);
		leftbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing only works when the bar was created with an Activity context;
				// otherwise the click does nothing.
				if (mContext instanceof Activity) {
					Activity activity = (Activity) mContext;
					activity.finish();
				}
			}
		});

		// 属性设置
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.TTitleActionBar);

		// Index 0 is read as text for the title, indices 3 and 4 as layout ids, and 5 and 6 as
		// hide flags; a resource id of 0 means none was given.
		CharSequence text = typeArray.getText(0);
		if (text != null) {
			setTitle(text);
		}
		int layout = typeArray.getResourceId(3, 0);
		if (layout != 0) {
			setLeftLayout(layout);
		}
		layout = typeArray.getResourceId(4, 0);
		if (layout != 0) {
			setRightLayout(layout);
		}

		// Both flags default to false, so both areas are shown unless the attributes say
		// otherwise.
		boolean hideleft = typeArray.getBoolean(5, false);
		HideLeftLayout(hideleft);
		boolean hideright = typeArray.getBoolean(6, false);
		HideRightLayout(hideright);

		typeArray.recycle();
	}

	/**
	 * 设置标题
	 * 
	 * @param text
	 */
	public void setTitle(CharSequence text) {
		titleTextView.setText(text);
	}

	/**
	 * 设置左布局
	 * 
	 * @param layoutId
	 */
	public void setLeftLayout(int layoutId) {
		// Attaches to the existing left area, so each call adds another copy rather than replacing
		// it.
		inflater.inflate(layoutId, leftLayout, true);
	}

	/** 设置右布局 */
	public void setRightLayout(int layoutId) {
		inflater.inflate(layoutId, rightLayout, true);
	}

	public void HideLeftLayout(boolean isHide) {
		if (!isHide) {
			leftLayout.setVisibility(View.VISIBLE);
		} else {
			leftLayout.setVisibility(View.GONE);
		}
	}

	/** 隐藏右布局 */
	public void HideRightLayout(boolean isHide) {
		if (!isHide) {
			rightLayout.setVisibility(View.VISIBLE);
		} else {
			rightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 在ActionBar中查找自定义的一些组件
	 * 
	 * @param id
	 */
	public View findCustomViewById(int id) {
		// The left area is searched first; the result is null when neither area holds the id.
		View view = leftLayout.findViewById(id);
		if (view == null) {
			view = rightLayout.findViewById(id);
		}
		return view;
	}

	/**
	 * 获取右侧Button
	 */
	public Button getRightButton() {
		return rightbutton;
	}

	/**
	 * 获取左侧Button
	 */
	public ImageButton getLeftButton() {
		return leftbutton;
	}
}
