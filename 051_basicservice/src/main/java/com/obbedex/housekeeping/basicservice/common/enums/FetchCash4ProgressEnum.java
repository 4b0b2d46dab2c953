/*
 * Lists the progress states of a cash withdrawal request task, each pairing a fixed integer index
 * with a display message, and turns a stored integer back into a constant through IndexedEnumUtil.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * 申请提现-任务进度
 */

public enum FetchCash4ProgressEnum implements IndexedEnum{
    none(0, "新建"),
    finished(1, "完成"),
    failed(2,"失败");

    /**
     * Built once when the class loads from values(), so every valueOf call searches the same list.
     */
    private static final List<FetchCash4ProgressEnum> _values = IndexedEnumUtil
            .toIndexes(FetchCash4ProgressEnum.values());
    
    private int index;
    
    private String message;

    private FetchCash4ProgressEnum(int index, String message) {
        this.index = index;
        this.message = message;
    }

    @Override
    public int getIndex() {
        return this.index;
    }
    
    public String getMessage(){
        return this.message;
    }

    /**
     * A null index returns null before any lookup; other values go to IndexedEnumUtil.valueOf over
     * _values.
     */
    public static FetchCash4ProgressEnum valueOf(Integer index) {
        if (index == null) {
            return null;
        }
        return (FetchCash4ProgressEnum) IndexedEnumUtil.valueOf(_values, index);
    }
    
}
