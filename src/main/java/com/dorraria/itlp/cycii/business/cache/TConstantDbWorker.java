/*
 * Index database for the cache: a TDbWorker at schema version 1 whose TConstant rows, stored by
 * key, hold a cached file name and an Md5 value.
 */
package com.dorraria.itlp.cycii.business.cache;

import android.content.Context;

import com.dorraria.itlp.cycii.data.worker.IColumn;
import com.dorraria.itlp.cycii.data.worker.ITable;
import com.dorraria.itlp.cycii.data.worker.TDbWorker;

public class TConstantDbWorker extends TDbWorker {
	private final static int cDbVersion = 1;
	@ITable
	public final static class TConstant{
		@IColumn
		public String FileName;
		@IColumn
		public String Md5;
	}
	public TConstantDbWorker(Context aContext, String aDbName) {
		super(aContext, aDbName, cDbVersion, TConstantDbWorker.class);

	}
}
