/*
 * Mutable error holder used as an out-parameter. A caller creates one, which starts as Ok, and the
 * callee fills it through the static make methods; the caller then tests it with hasError,
 * hasServerError or isErrorCode. Every static helper accepts a null holder, so a caller that
 * ignores errors can pass null.
 */
package com.dorraria.itlp.cycii.business.type;

/**错误*/
public class TError {

    /**错误代码*/
    public TErrorCode ErrorCode;

    /**错误描述*/
    public String ErrorMessage;

    /**服务器错误代码*/
    public String DoCommandErrorCode;

    /**异常信息*/
    public Throwable Exception;

    /**堆栈信息*/
    public StackTraceElement[] StackTrace;

    /**
     * Starting as Ok means a call that never reports a failure leaves hasError false.
     */
    public TError() {
        makeOk(this);
    }

    /**将错误设置为成功状态*/
    public static void makeOk(final TError aError) {
        if (aError != null) {
            aError.ErrorCode = TErrorCode.Ok;
            aError.ErrorMessage = null;
            aError.DoCommandErrorCode = null;
            aError.Exception = null;
            aError.StackTrace = null;
        }
    }

    /**将错误设置为一般错误状态*/
    public static void makeError(final TError aError, final TErrorCode aErrorCode, final String aErrorMessage,
            final Throwable aException) {
        if (aError != null) {
            aError.ErrorCode = aErrorCode;
            aError.ErrorMessage = aErrorMessage;
            aError.DoCommandErrorCode = null;
            aError.Exception = aException;
            // Records the stack of the thread that reports the error, including the frames of
            // these helpers.
            aError.StackTrace = Thread.currentThread().getStackTrace();
        }
    }

    /**将错误设置为一般错误状态并返回给定的返回值*/
    public static <T> T makeError(final T aReturn, final TError aError, final TErrorCode aErrorCode,
            final String aErrorMessage, final Exception aException) {
        // Fills the holder and passes aReturn through, so a failing method can report and return
        // in one statement, e.g. return makeError(null, aError, code, message, e).
        makeError(aError, aErrorCode, aErrorMessage, aException);
        return aReturn;
    }

    /**将错误设置为一般错误状态并返回给定的返回值*/
    public static <T> T makeErrorT(final T aReturn, final TError aError, final TErrorCode aErrorCode,
            final String aErrorMessage, final Exception aException) {
        makeError(aError, aErrorCode, aErrorMessage, aException);
        return aReturn;
    }

    /**将错误设置为服务器执行接口错误状态*/
    public static void makeDoCommandError(final TError aError, final String aErrorMessage, final String aErrorCode) {
        if (aError != null) {
            aError.ErrorCode = TErrorCode.ServerDoCommandError;
            aError.ErrorMessage = aErrorMessage;
            aError.DoCommandErrorCode = aErrorCode;
            aError.Exception = null;
            aError.StackTrace = Thread.currentThread().getStackTrace();
        }
    }

    /**将错误设置为服务器执行接口错误状态并返回*/
    public static Object makeDoCommandError(final Object aReturn, final TError aError, final String aErrorMessage,
            final String aErrorCode) {
        makeDoCommandError(aError, aErrorMessage, aErrorCode);
        return aReturn;
    }

    /**检查是否是一般错误*/
    public static boolean hasError(final TError aError) {
        return aError != null && aError.ErrorCode != null && aError.ErrorCode != TErrorCode.Ok;
    }

    /**检查是否是服务器错误*/
    public static boolean hasServerError(final TError aError) {
        // A server error is a code whose bits include the whole mask. ServerHttpError 0x81000002
        // AND 0x81000000 gives the mask, so it counts; InvalidResPath 0x80000001 gives 0x80000000,
        // so it does not.
        return aError != null && aError.ErrorCode != null && aError.ErrorCode != TErrorCode.Ok
                && ((aError.ErrorCode.Code() & 0x81000000) == 0x81000000);
    }

    /**判定错误码是否相同*/
    public static boolean isErrorCode(final TError aError, final TErrorCode aErrorCode) {
        // A null holder counts as Ok, so isErrorCode(null, Ok) is true and isErrorCode(null, any
        // other code) is false.
        return (aError == null) ? (aErrorCode == TErrorCode.Ok) : (aErrorCode == aError.ErrorCode);
    }
}
