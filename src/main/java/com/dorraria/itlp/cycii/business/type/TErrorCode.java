/*
 * Error codes with fixed int values: Ok is zero, general failures use the 0x80000000 range, and
 * server failures use the 0x81000000 range that TError.hasServerError tests with a bit mask.
 */
package com.dorraria.itlp.cycii.business.type;

/**错误代码*/
public enum TErrorCode {

    /**无错，返回成功*/
    Ok(0),

    /**其他错误*/
    OtherError(0x80000000),

    /**非法资源路径*/
    InvalidResPath(0x80000001),

    /**无效参数*/
    ParamError(0x80000002),

    /**数据格式错误*/
    DataFormatError(0x80000003),

    /**内部错误*/
    InnerError(0x80000004),

    /**数据量过大，超出内存处理范围*/
    TooMuchData(0x80000005),

    /**服务器URL错误*/
    BadServerUrl(0x80000006),

    /**在主线程访问网络*/
    NetworkOnMainThread(0x80000007),

    /**无网络连接*/
    NoNetworkConnect(0x80000008),

    /**连接超时*/
    ServerTimeoutError(0x81000001),

    /**服务器传输错误*/
    ServerHttpError(0x81000002),

    /**服务器执行接口错误*/
    ServerDoCommandError(0x81000003),

    /**服务器数据格式错误*/
    ServerDataFormatError(0x81000004),

    /**服务器其他错误*/
    ServerOtherError(0x81000005),

    /**下载文件，服务器状态码Http错误*/
    ServerHttpDownloadFail(0x81000006),
    ;

    /** 返回错误码值 */
    public int Code() {
        return FCode;
    }

    /** 构造 */
    TErrorCode(final int aCode) {
        FCode = aCode;
    }

    /**
     * Every non-Ok literal has the top bit set, so the stored int is negative; group the codes
     * with bit masks, not with less-than or greater-than.
     */
    private int FCode;
}
