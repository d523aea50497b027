/*
 * Does all its work in onCreate: it writes a fresh row, then reads each stored id back into a new
 * TDoneMail and formats its email, date and state as one line of text. The worker is closed in
 * finally even when a read throws, and the lines then fill a plain ListView.
 */
package com.dorraria.itlp.cycii.ui.debug;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.ui.controls.activity.TActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Debug test screen: opens the TDebugDoneDbWorker database, adds one TDoneMail row on each start
 * and lists the rows it holds.
 */
public class TDebugTestActivity extends TActivity {

	static final String cDbName = "DebugDone.db";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(I18n.i18n("调试、测试"));

		List<String> mRows = new ArrayList<String>();
		TDebugDoneDbWorker mWorker = new TDebugDoneDbWorker(this, cDbName);
		mWorker.open();
		try {
			TDebugDoneDbWorker.TDoneMail mDone = new TDebugDoneDbWorker.TDoneMail();
			mDone.Email = "debug@localhost";
			mDone.DoneDate = new Date();
			// A random key never matches an existing row, so each creation of the activity,
			// rotation included, adds one more line.
			mWorker.replace(UUID.randomUUID().toString(), mDone);

			for (String mId : mWorker.listIds(TDebugDoneDbWorker.TDoneMail.class)) {
				TDebugDoneDbWorker.TDoneMail mRow = new TDebugDoneDbWorker.TDoneMail();
				mWorker.getEntity(mId, mRow);
				mRows.add(mRow.Email + "  " + mRow.DoneDate + "  " + mRow.DoneState);
			}
		} finally {
			mWorker.close();
		}

		ListView mList = new ListView(this);
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows));
		setContentView(mList);
	}
}
