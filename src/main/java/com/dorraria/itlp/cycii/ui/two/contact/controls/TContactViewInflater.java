/*
 * Fills the row content views for contacts and contact groups, inflating a layout only when no
 * view is passed in for reuse, then sets a name line and a second text line.
 */
package com.dorraria.itlp.cycii.ui.two.contact.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;

public class TContactViewInflater
{
	@SuppressLint("InflateParams")
	static public View createContactContentView(Context context, TContact t, View contentView)
	{
		if (contentView == null)
		{
			// Inflated without a parent because the caller attaches the view, as TCheckListAdapter
			// does with the row's content area.
			contentView = LayoutInflater.from(context).inflate(R.layout.two_control_contact_contact_list_item, null);
		}

		TextView tvName = (TextView) contentView.findViewById(R.id.two_control_contact_contact_list_item_txtName);
		TextView tvCount = (TextView) contentView.findViewById(R.id.two_control_contact_contact_list_item_txtCount);
		tvName.setText(t.getName());
		// The field with the count id shows the contact's email.
		tvCount.setText(t.getEmail());
		return contentView;
	}

	@SuppressLint("InflateParams")
	static public View createContactGroupContentView(Context context, TContactGroup t, View aContentItem)
	{
		if (aContentItem == null)
		{
			// Reusing the passed view avoids inflating again when a list row is recycled.
			aContentItem = LayoutInflater.from(context).inflate(R.layout.two_control_contact_group_list_item, null);
		}

		TextView tvName = (TextView) aContentItem.findViewById(R.id.two_control_contact_group_list_item_txtName);
		TextView tvCount = (TextView) aContentItem.findViewById(R.id.two_control_contact_group_list_item_txtCount);
		tvName.setText(t.getName());
		// The group's contact count is formatted into the localized string resource.
		tvCount.setText(context.getString(R.string.two_contact_person_number, t.getContactsCount()));
		return aContentItem;
	}

}
