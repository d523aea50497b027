/*
 * Lets an activity or fragment report the TResPath it was opened with.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity.extend;

import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IResPathContainer {

	public TResPath getResPath();
}
