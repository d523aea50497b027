/*
 * Describes a small database for TDbWorker: a fixed schema version and one nested table class
 * whose fields are marked as columns.
 */
package com.dorraria.itlp.cycii.ui.debug;

import android.content.Context;

import com.dorraria.itlp.cycii.data.worker.IColumn;
import com.dorraria.itlp.cycii.data.worker.ITable;
import com.dorraria.itlp.cycii.data.worker.TDbWorker;

import java.util.Date;

public class TDebugDoneDbWorker extends TDbWorker {
  /**
   * Passed to the base constructor with the database name and this class.
   */
  private final static int      cDbVersion = 3;

  public TDebugDoneDbWorker(Context aContext, String aDbName) {
    super( aContext, aDbName, cDbVersion, TDebugDoneDbWorker.class );
  }

  @ITable
  public static final class TDoneMail {

    @IColumn
    public String Email;

    @IColumn
    public Date    DoneDate;

    @IColumn
    public int     DoneState;

    @IColumn
    public String  DoneErrMsg;
  }

}
