/*
 * Arrival states for a house-work visit: normal (0), left early (1), late (2) or did not come (3).
 * A nullable Integer resolves to a state through the shared utility over a list cached at class
 * load.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum HouseWorkStateEnum implements IndexedEnum {
	none(0, "正常"), 
	LeaveEarly(1, "提前离开"),
	late(2, "晚到"), 
	notCome(3, "没来");

	private Integer index;
	private String name;
	private static final List<HouseWorkStateEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private HouseWorkStateEnum(int index, String name) {
		this.index = index;
		this.name = name;
	}
	
	@Override
	public int getIndex() {
		return index;
	}
	
	// 通过Index返回具体Enum
	public static HouseWorkStateEnum valueOf(Integer index) {
		if(index==null){
			return null;
		}
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

}
