/*
 * Mutable description of a bar or menu button: a click callback, a title (text or resource), an
 * image (drawable or resource) and a style that TIosActivity uses to choose how the view is built.
 * The other fields are read when the view is built, but OnClickListener is read at each click.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

import android.graphics.drawable.Drawable;

public final class TIosButton
{

  public static interface IOnClickListener
  {
    void onClick( TIosButton aSender );
  }

  /** 按钮风格 */
  public static enum TStyle
  {
    /** 图标风格 */
    Image,
    /** 文字风格 */
    Title,
    /** 文字风格，无边框 */
    TitleNoBorder
  }

  /** 按钮按钮命令 */
  public IOnClickListener OnClickListener;

  /** 标题 */
  public String Title;

  /** 标题资源 */
  public int TitleRes = 0;

  /** 按钮风格 */
  public TStyle Style = TStyle.Image;

  /** 图标 */
  public Drawable ImageDrawable;

  /** 图标资源 */
  public int ImageRes = 0;


  public TIosButton()
  {
    super();
  }

  public TIosButton(int aImageRes, IOnClickListener aOnClickListener) {
    this();
    this.ImageRes = aImageRes;
    this.OnClickListener = aOnClickListener;
    this.Style = TStyle.Image;
  }

  public TIosButton(String aTitle, boolean aNoBorder, IOnClickListener aOnClickListener) {
    this();
    this.Title = aTitle;
    this.OnClickListener = aOnClickListener;
    this.Style = aNoBorder ? TStyle.TitleNoBorder : TStyle.Title;
  }

  /**
   * Does nothing when no listener is set.
   */
  public void click()
  {
    if (OnClickListener != null) {
      OnClickListener.onClick( this );
    }
  }
}
