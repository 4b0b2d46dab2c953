package com.obbedex.housekeeping.basicservice.common.heartbeat;

/**
 * 心跳计时器接口
 */
public interface HeartbeatTimer
{
    /**
     * 心跳计时器取值，如果返回true，调度执行回调任务；如果返回false，等待下一次调用
     *
     * @return　如果达到触发回调的条件返回true，否则返回false 
     */
    boolean isTimeUp();

    /**
     * 心跳计时器回调值调整，在心跳回调任务中系统会定时调用。
     * <p>实现此函数例如：设置计时器值为rate<p/>
     */
    void nextRound();
    
}
