/*
 * Combines the action-bar and resource-path contracts into one interface for a contact list host.
 */
package com.dorraria.itlp.cycii.ui.one.contact.fragment;

import com.dorraria.itlp.cycii.ui.one.contact.controls.IActionBarView;
import com.dorraria.itlp.cycii.ui.one.contact.controls.IResPathContainer;

public interface IContactMainListActivity extends IActionBarView, IResPathContainer {

}
