/*
 * Username and password token that also records when it was created, in epoch milliseconds;
 * setTime can overwrite that time.
 */
package com.obbedex.housekeeping.webbase.common.shiro;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 记录token创建时间
 */
public class MyUsernamePasswordToken extends UsernamePasswordToken {

    private Long time=System.currentTimeMillis();

    public MyUsernamePasswordToken(String username,String password){
        super(username,password);
    }



    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
