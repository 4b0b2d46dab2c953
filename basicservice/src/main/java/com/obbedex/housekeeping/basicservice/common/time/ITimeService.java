package com.obbedex.housekeeping.basicservice.common.time;

/**
 * 时间服务接口。所有的时间均为毫秒
 *
 */
public interface ITimeService {

    /**
     * 获取当前时间, 返回系统时间值；(毫秒)
     */
    long now();

    /**
     * 更新当前时间缓存的方法;
     */
    void update();

    /**
     * 判断给定的时间是否已经到了;
     */
    boolean timeUp(long sometime);

    /**
     * 将数值作为时间, 计算当前时间与sometime时间之间的时间间隔, 返回值单位都是毫秒，负数就是给定时间早于当前时间；
     */
    long getInterval(long sometime);

    /**
     * 取出时间的偏移值；
     */
    long getOffset();

    /**
     * 设置时间的偏移值；有了时间的偏移，就可以手动的设置时间而不实际调整系统时间；
     */
    void setOffset(long value);

    /**
     * 将value加到原有的偏移值上；只建议正数，会忽略value<=0的调用；
     */
    void addOffset(long value);

}
