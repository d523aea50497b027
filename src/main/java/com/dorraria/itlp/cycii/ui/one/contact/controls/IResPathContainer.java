/*
 * Lets activities and fragments expose the resource path they were opened with.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IResPathContainer {
	/**
	 * @return 当前资源标识
	 */
	public abstract TResPath getResPath();
}
