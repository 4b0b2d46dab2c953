/*
 * Checked exception whose message is the text that getMsg returns for the given TaskExceptionEnum
 * constant.
 */
package com.obbedex.housekeeping.webbase.common.exception;

/**
 *用户登录异常
 */
public class SysUserException extends  Exception{

    private static final long serialVersionUID = 1L;

    public SysUserException(final TaskExceptionEnum taskExceptionEnum) {
        super(taskExceptionEnum.getMsg());
    }

}
