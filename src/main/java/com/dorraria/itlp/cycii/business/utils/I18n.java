/*
 * Returns the given text unchanged, so no translation happens yet.
 */
package com.dorraria.itlp.cycii.business.utils;

/**
 * 国际化方法群（当前无实质内容）
 */
public final class I18n{
	
	/** 国际化 */
	public static final String i18n(String aStr){
		return aStr;
	}
	
}
