/*
 * Supplies the current time in milliseconds as the system clock plus an adjustable offset. The
 * clock is either read live on each call or taken from a snapshot, chosen once by the cacheTime
 * flag. The offset and timeUp/getInterval all go through now(), so they follow the chosen mode.
 */
package com.obbedex.housekeeping.basicservice.common.time;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 用System来实现的一个时间服务.
 */
public class SystemTimeServiceImpl implements ITimeService {

    private final AtomicLong _now = new AtomicLong();

    private final boolean _cacheTime;

    private long _offset = 0l;

    /**
     * 默认时间实时更新
     */
    public SystemTimeServiceImpl() {
        this(false);
    }

    /**
     * 以实时更新或者手动更新来初始化时间服务
     */
    public SystemTimeServiceImpl(boolean cacheTime) {
        _cacheTime = cacheTime;
        _now.set(System.currentTimeMillis());
    }

    @Override
    public void update() {
        _now.set(System.currentTimeMillis());
    }

    /**
     * 是否延后更新时间；
     */
    public boolean isCacheTime() {
        return _cacheTime;
    }

    @Override
    public long now() {
        if (_cacheTime) {
            // The snapshot is set at construction and changes only when update() is called, so in
            // this mode the time stands still between updates.
            return _now.get() + _offset;
        } else {
            return System.currentTimeMillis() + _offset;
        }
    }


    @Override
    public boolean timeUp(long sometime) {
        // Strictly greater: when now() equals sometime, the time is not yet up.
        if (now() > sometime) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public long getInterval(long sometime) {
        return sometime - now();
    }

    @Override
    public long getOffset() {
        return _offset;
    }

    @Override
    public void setOffset(long value) {
        _offset = value;
    }

    @Override
    public void addOffset(long value) {
        // Zero and negative values are ignored, so this only moves the offset forward; setOffset
        // is the only way back.
        if (value <= 0L) {
            return;
        }
        this._offset += value;
    }

}
