/*
 * Lets a component expose its resource path through one accessor.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity.extend;

import com.dorraria.itlp.cycii.business.type.TResPath;

/**
 * 精致资源路径的容器
 */
public interface IResPathContainer {
	
	TResPath getResPath();

}
