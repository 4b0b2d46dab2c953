/*
 * Enumerates message kinds, each with a numeric index, a lookup name and a message text; four of
 * the texts hold %s placeholders for the user or administrator and the item concerned. Lookups go
 * either by index through IndexedEnumUtil or by name through a linear scan of the cached list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 *@desc 消息类型枚举
 */
public enum MessageTypeEnum implements IndexedEnum {
    /**
     * The text takes two %s arguments in order, first the user and then the vehicle; the warning
     * text below takes none.
     */
    submitverify(0,"submitverify","用户%s 提交车辆%s 等待审核"),
    verifypass(1,"verifypass","管理员%s 审核%s 通过"),
    verifyreject(2,"verifyreject","管理员%s 审核%s 失败驳回"),
    warning(3,"warning","全体快递员配送警告"),
    timeoutwarning(4,"timeoutwarning","用户%s 本周超时3次警告");

    private Integer index;
    private String  name;
    private String  message;

    MessageTypeEnum(int ind,String name,String message)
    {
        this.index = ind;
        this. name = name;
        this. message = message;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Enum constants are initialized before the other static fields, so values() already returns
     * every constant when this list is built.
     */
    private static final List<MessageTypeEnum>  _values = IndexedEnumUtil.toIndexes(MessageTypeEnum.values());

    public static MessageTypeEnum valueOf(int ord)
    {
        return IndexedEnumUtil.valueOf(_values,ord);
    }

    /**
     * Matches the name exactly and case-sensitively; a null or unknown name returns null rather
     * than throwing.
     */
    public static MessageTypeEnum valueOfName(String name) {
        for (MessageTypeEnum type : _values) {
            if (type != null) {
                if (type.getName().equals(name)) {
                    return type;
                }
            }
        }
        return null;
    }
}
