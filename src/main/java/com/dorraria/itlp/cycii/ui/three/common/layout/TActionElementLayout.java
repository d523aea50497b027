/*
 * Custom container that lays out up to four children in one row, picked by the ids image1, text1,
 * text2 and image2. image1 then text1 run from the left edge, and image2 then text2 from the
 * right. onMeasure and onLayout both go through doMeasureOrLayout, which first sorts the visible
 * children into these slots and hides every other child. Measuring sums the slot widths and
 * shrinks the two texts when they would overflow. Layout centres each child vertically inside the
 * padding.
 */
package com.dorraria.itlp.cycii.ui.three.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;

/**
 *
 * 横向排列 image1、text1（靠左）和 text2、image2（靠右）的自定义ViewGroup
 */

public class TActionElementLayout extends ViewGroup {



    //------------------------------------------------------ Constructor
    // ---- 有了构造器才能创建类实例并init一些属性
    public TActionElementLayout(Context aContext) {
        super(aContext); /*构造器中第一句是用来调用父类的构造函数()内的参数用来标识父类构造函数,此句有必要*/
        initAll(aContext);
    }

    public TActionElementLayout(Context aContext, AttributeSet aAttrs) {
        //因为在xml中引用的自定义控件会调用这个两个参数的构造函数，所以必须重写这个构造函数,initAll中设置一些默认属性
        super(aContext, aAttrs);
        initAll(aContext);
        initFromAttributes(aContext, aAttrs);
    }

    public TActionElementLayout(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        //一个对象自定义的时候，构造函数通常由三个的参数的，所以会有这个总定义的构造参数。
        super(aContext, aAttrs, aDefStyle);
        initAll(aContext);
        initFromAttributes(aContext, aAttrs);
    }

    // ---------------------------------------------- Method
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //view$MeasureSpec是一个32位的整型int
        doMeasureOrLayout(true, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean aChanged, int aL, int aT, int aR, int aB){
        // Layout ignores the passed bounds and reads the view's own width and height instead.
        doMeasureOrLayout(false, 0, 0);
    }

    // ---------------------------------------------- Private
    private void initAll(Context aContext){ }

    private void initFromAttributes(Context aContext, AttributeSet aAttr){
    }

    /**
     * Called with aMeasure true from onMeasure, where the two specs are the incoming measure
     * specs, and false from onLayout, where both specs are unused.
     */
    protected void doMeasureOrLayout(boolean aMeasure, int aWidthMeasure, int aHeightMeasureSpec) {
        //这是方法是ViewGroup中的一个函数 getChildAt(i)：
        //获取第i个孩子的数组对象，记住，是ViewGroup，
        //而不是View，也就是此视图是可以让其他视图添加进当成是孩子。
        View mImage1 = null;
        View mText1 = null;
        View mText2 = null;
        View mImage2 = null;

        // Each pass re-scans the children. If two children share an id the later one wins, and
        // GONE children are skipped so they take no space.
        int mCount = this.getChildCount();
        for (int i = 0; i < mCount; i++){
            View mChild = this.getChildAt(i);
            if (mChild.getVisibility() == View.GONE){
                continue;
            }
            int mId = mChild.getId();

            if (mId == R.id.image1){
                mImage1 = mChild;
            }
            else if (mId == R.id.text1){
                mText1 = mChild;
            }
            else if (mId == R.id.text2){
                mText2 = mChild;
            }
            else if (mId == R.id.image2){
                mImage2 = mChild;
            }
            else{
                // Once set GONE here, such a child is skipped on every later pass.
                mChild.setVisibility(View.GONE); /*xml容器中可能就两个或者一个标签，其他不属于这个ViewGroup的组建隐藏掉*/
                //GONE:完全隐藏,不占控件位置
            }
        }

        int mLeftPadding = this.getPaddingLeft();
        int mRightPadding = this.getPaddingRight();
        int mTopPadding = this.getPaddingTop();
        int mBottomPadding = this.getPaddingBottom();
        if (aMeasure){ //测量（onMeasure）
            TSize mSize = new TSize();
            int mWidthPadding = mLeftPadding + mRightPadding;
            int mHeightPadding = mTopPadding + mBottomPadding;
            
            // Images must be measured before the content width below subtracts them; TSize
            // collects the summed widths and the tallest height.
            childMeasure(mImage1, aWidthMeasure, aHeightMeasureSpec, mWidthPadding, mHeightPadding, mSize);
            childMeasure(mText1, aWidthMeasure, aHeightMeasureSpec, mWidthPadding, mHeightPadding, mSize);
            childMeasure(mText2, aWidthMeasure, aHeightMeasureSpec, mWidthPadding, mHeightPadding, mSize);
            childMeasure(mImage2, aWidthMeasure, aHeightMeasureSpec, mWidthPadding, mHeightPadding, mSize);
            // View.getDefaultSize returns the spec size for both AT_MOST and EXACTLY, so under
            // wrap_content the row still takes the full width offered; only UNSPECIFIED uses the
            // summed child widths.
            mSize.Width = getDefaultSize(Math.max(getSuggestedMinimumWidth(), mSize.Width + mWidthPadding), aWidthMeasure);
            // Width left for the two texts after padding and both images.
            int mContentWidth = mSize.Width - mWidthPadding -
                    (mImage1 == null ? 0 : mImage1.getMeasuredWidth()) -
                    (mImage2 == null ? 0 : mImage2.getMeasuredWidth());
            int mText1Width = (mText1 == null ? 0 : mText1.getMeasuredWidth());
            int mText2Width = (mText2 == null ? 0 : mText2.getMeasuredWidth());
            // 两段文字放不下时，按比例重新分配宽度（text1 最多占 2/3）
            if (mText1Width + mText2Width > mContentWidth) {
                // With a content width of 300: text1 250 and text2 80 overflow, and text2 is
                // within 100, so text1 is cut to 220. With text1 150 and text2 200, text1 is
                // within 200, so text2 is cut to 150. With 250 and 200, text1 gets 200 and text2
                // 100.
                if (mText2Width <= mContentWidth / 3) {
                    mText1Width = mContentWidth - mText2Width;
                }
                else if (mText1Width <= mContentWidth * 2 / 3) {
                    mText2Width = mContentWidth - mText1Width;
                }
                else {
                    mText1Width = mContentWidth * 2 / 3;
                    mText2Width = mContentWidth - mText1Width;
                }
                // The texts are re-measured at exact widths; only the height total changes, since
                // the row width is already fixed.
                childMeasure2(mText1, mText1Width, aHeightMeasureSpec, mHeightPadding, mSize);
                childMeasure2(mText2, mText2Width, aHeightMeasureSpec, mHeightPadding, mSize);
            }
            // Unlike the width, AT_MOST here keeps the smaller of content and limit, so the row
            // wraps its tallest child.
            mSize.Height = getDefaultSize2(Math.max(getSuggestedMinimumHeight(), mSize.Height + mHeightPadding),
                    aHeightMeasureSpec);

            setMeasuredDimension(mSize.Width, mSize.Height); //设置尺寸
        }
        else{ //布局（onLayout）
            TSize mSize = new TSize();
            mSize.Width = this.getWidth();
            mSize.Height = this.getHeight();
            int mHeight = mSize.Height  - mTopPadding - mBottomPadding;
            // Each call returns the next free x, so text1 starts right after image1, or at the
            // left padding when image1 is absent.
            int mLeft = childLayout(mImage1,true,mLeftPadding, 0,mTopPadding, mHeight); /*对齐边界*/

            childLayout(mText1, true, mLeft, 0, mTopPadding, mHeight);
            // The right side is placed inward from the right padding: image2 ends at that edge,
            // and text2 ends at image2's left edge.
            int mRight = childLayout(mImage2, false, mSize.Width - mRightPadding, 0, mTopPadding, mHeight);
            childLayout(mText2, false, mRight, 0, mTopPadding, mHeight);

        }

    }

    /**
     * Measures one slot against the parent spec minus padding, adds its width to the running total
     * and raises the height to the tallest child; a missing slot adds nothing.
     */
    private static void childMeasure(View aChild, int aWidthSpec, int aHeightSpec, int aWidthPadding, int aHeightPadding, TSize aSize){
        if (aChild == null){
            return;
        }

        LayoutParams mLP = aChild.getLayoutParams();
        int mWidthSpec = getChildMeasureSpec(aWidthSpec, aWidthPadding, mLP.width);
        int mHeightSpec = getChildMeasureSpec(aHeightSpec, aHeightPadding, mLP.height);
        aChild.measure(mWidthSpec,mHeightSpec);
        aSize.Width += aChild.getMeasuredWidth();
        aSize.Height = Math.max(aSize.Height, aChild.getMeasuredHeight());
    }

    /**
     * Forces the given width with an EXACTLY spec while the height still follows the layout
     * params.
     */
    private static void childMeasure2(View aChild, int aWidth, int aHeightSpec, int aHeightPadding, TSize aSize){
        if (aChild == null){
            return;
        }

        LayoutParams mLP = aChild.getLayoutParams();
        int mWidthSpec = MeasureSpec.makeMeasureSpec(aWidth, MeasureSpec.EXACTLY);
        int mHeightSpec = getChildMeasureSpec(aHeightSpec, aHeightPadding, mLP.height);
        aChild.measure(mWidthSpec,mHeightSpec);
        aSize.Height = Math.max(aSize.Height, aChild.getMeasuredHeight());
    }

    /**
     * Uses the measured width, or aWidth when non-zero. With aLeftOrRight true the left edge goes
     * at aXPose and the right edge is returned; with false the right edge goes at aXPose and the
     * left edge is returned. A null child returns aXPose unchanged.
     */
    private static int childLayout(View aChild, boolean aLeftOrRight, int aXPose, int aWidth, int aTop, int aHeight){
        if (aChild == null){
            return aXPose;
        }
        int mXPos;
        int mWidth = aWidth == 0 ? aChild.getMeasuredWidth() : aWidth;
        int mHeight = aChild.getMeasuredHeight();
        if (aLeftOrRight){
            mXPos = aXPose;
        }
        else{
            mXPos = aXPose - mWidth;
        }
        // Example: top padding 8, inner height 48 and a child of 20 give y = 8 + 14 = 22.
        int mYPos = aTop + (aHeight - mHeight) / 2;
        aChild.layout(mXPos, mYPos, mXPos+mWidth, mYPos+mHeight);
        if (aLeftOrRight){
            aXPose += mWidth;
        }
        else{
            aXPose = mXPos;
        }
        return aXPose;
    }

    /**
     * Like View.getDefaultSize, except AT_MOST returns the smaller of the wanted size and the
     * limit instead of the limit itself.
     */
    private static int getDefaultSize2(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            result = size;
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min(specSize, size);
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        }
        return result;
    }

    /**
     * Running size during measure: Width is a sum and Height a maximum.
     */
    private static final class TSize{
        public int Width;
        public int Height;
    }
}
