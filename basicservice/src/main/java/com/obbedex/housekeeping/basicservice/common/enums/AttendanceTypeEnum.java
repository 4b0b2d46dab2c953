/*
 * Attendance statuses keyed by integer index, with none (0) as a normal day. valueOf returns null
 * for a null index before handing the value to the shared utility.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum AttendanceTypeEnum implements IndexedEnum {
	none(0, "正常"), 
	leave(1, "请假"),
	late(2, "迟到"), 
	absenteeism(3, "旷工"), 
	adjusRest(4, "调休"),
	vacation(5, "休假"),
	others(6, "其他");

	private Integer index;
	private String desc;
	private static final List<AttendanceTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private AttendanceTypeEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	// 通过Index返回具体Enum
	public static AttendanceTypeEnum valueOf(Integer index) {
		if(index==null){
			return null;
		}
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

	/**
	 * Unboxes the stored Integer. The constructor gets an int literal for each constant, so this
	 * does not meet null for the declared states.
	 */
	public int getIndex() {
		return index;
	}

	public String getDesc() {
		return desc;
	}
}
