/*
 * Checked exception whose message is taken from the given TaskExceptionEnum.
 */
package com.obbedex.housekeeping.apps.common.exception;

public class SysUserException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SysUserException( TaskExceptionEnum param )
  {
    super( param.getMsg() );
  }
}
