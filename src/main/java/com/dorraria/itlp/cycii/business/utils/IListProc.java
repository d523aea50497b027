/*
 * Callback that receives one item as a string id and its object.
 */
package com.dorraria.itlp.cycii.business.utils;

public interface IListProc<T>{
	
	void proc(String aId, T aObj);
	
}
