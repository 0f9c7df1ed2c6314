package com.valmeza.livingdetection.constants;

/**
 * Result codes; callers send them to JavaScript by name.
 */
public enum EsLivingDetectErrorCode {
    /*成功*/
    ELD_SUCCESS,
    /*失败*/
    ELD_FAILED,
    /*异常*/
    ELD_EXCEPTION,
    /*超时*/
    ELD_TIMEOUT,
    /*没权限*/
    ELD_PERMISSION,
    /*取消*/
    ELD_CANCLE,
    /*传参错误*/
    ELD_PARAME_ERROR,
    /*主动退出*/
    ELD_EXIT

}
