/*
 * Enumerates notification message types, each with an index, a lookup name and a Chinese template
 * using printf-style %s placeholders: two for the three verify types, one for timeoutwarning and
 * none for warning. A constant is found by index through valueOf, which delegates to
 * IndexedEnumUtil, or by name through valueOfName; both read the cached _values list.
 */
package com.obbedex.housekeeping.commonservice.common.constants;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum MessageTypeEnum implements IndexedEnum {
    submitverify(0, "submitverify", "用户%s 提交车辆%s 等待审核"),
    verifypass(1, "verifypass", "管理员%s 审核%s 通过"),
    verifyreject(2, "verifyreject", "管理员%s 审核%s 失败驳回"),
    warning(3, "warning", "全体快递员配送警告"),
    timeoutwarning(4, "timeoutwarning", "用户%s 本周超时3次警告");
    private Integer index;
    private String name;
    private String message;
    /**
     * Built once when the class initialises, from values(), so the lookups below do not rebuild an
     * array on every call.
     */
    private static final List<MessageTypeEnum> _values = IndexedEnumUtil.toIndexes(values());

    MessageTypeEnum(int index, String name, String message) {
        this.index = index;
        this.name = name;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public static MessageTypeEnum valueOf(int index) {
        return IndexedEnumUtil.valueOf(_values, index);
    }
    public static MessageTypeEnum valueOfName(String name){
        // Linear, case-sensitive scan on the stored name that skips null entries and returns null
        // when name is null or matches nothing, for example "warning" yields warning and "Warning"
        // yields null.
        for(MessageTypeEnum type : _values){
            if(type == null){
                continue;
            }
            if(!type.getName().equals(name)){
                continue;
            }
            return type;
        }
        return  null;
    }
}
