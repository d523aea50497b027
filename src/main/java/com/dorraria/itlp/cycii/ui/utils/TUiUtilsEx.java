/*
 * A typed variant of the HUD helper, plus a toast that reuses one shared Toast and two confirm
 * dialogs. progressHudInBackground adapts IProgressEx to IProgress: the value returned by
 * executing is kept in the adapter and passed to completion together with the same TError.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TError;

public class TUiUtilsEx
{
	// HUD 异步调用
    public static <T> void progressHudInBackground(Context aContext, String aMessage, final IProgressEx<T> aProgress)
    {
        // The HUD has an empty title and cannot be canceled. It runs on a fresh queue because null
        // is passed.
        TUiUtils.progressHudInBackground(
                aContext,
                "",
                aMessage,
                false,
                null,
                new IProgress()
                {
                    private T Result;
                    // One TError per call, filled during executing and read in completion, so
                    // errors pass between the two steps through this object.
                    TError FError = new TError();

                    @Override
                    public void executing(Handler aUiHandler)
                    {
                        Result = aProgress.executing(FError);
                    }

                    @Override
                    public void completion()
                    {
                        aProgress.completion(Result, FError);
                    }
                }
        );
    }


    public interface IProgressEx<T>{
        T executing(TError aOutError);
        void completion(T aResult, TError aOutError);
    }
    
	/**
	 * Shared by all calls. A toast from a context of the same class updates the text of the
	 * existing Toast; a different class creates a new one. The name is compared only once toast is
	 * non-null, so its initial null is never used.
	 */
	private static Toast toast;
	private static String toastContextName;
	public static void toastMessage(Context aContext, String aMessage)
	{
		String name = aContext.getClass().getName();
		if (toast != null && name.compareTo(toastContextName) == 0) {
			toast.setText(aMessage);
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(aContext, aMessage, Toast.LENGTH_SHORT);
			toastContextName = name;
		}
		toast.show();
	}
	public static void toastMessage(Context aContext, String aMessage, TError aError)
    {
        // Shows nothing when there is no error. Otherwise the level-2 error text is appended
        // directly after aMessage.
        if (TError.hasError(aError))
        {
            toastMessage(aContext, aMessage + TUiUtils.goodStringOfError(aContext, aError, 2));
        }
    }
	
	// 确认对话框
	public static void ConfirmDialog(Context aContext, String message, DialogInterface.OnClickListener onClickListener)
    {
        // OK sits on the negative button and Cancel on the positive, so onClickListener receives
        // BUTTON_NEGATIVE when the user confirms.
        new AlertDialog.Builder(aContext)
        .setTitle(R.string.ui_queren)
        .setMessage(message)
        .setNegativeButton(R.string.ui_ok, onClickListener)
        .setPositiveButton(R.string.ui_cancel, null)
        .create().show();
    }
    
    /**
     * Same layout: onOKClickListener is on the negative button and onCancelClickListener on the
     * positive.
     */
    public static void ConfirmDialog(Context aContext, String message, final DialogInterface.OnClickListener onOKClickListener, final DialogInterface.OnClickListener onCancelClickListener)
    {
        new AlertDialog.Builder(aContext)
        .setTitle(R.string.ui_queren)
        .setMessage(message)
        .setNegativeButton(R.string.ui_ok, onOKClickListener)
        .setPositiveButton(R.string.ui_cancel, onCancelClickListener)
        .create().show();
    }
}
