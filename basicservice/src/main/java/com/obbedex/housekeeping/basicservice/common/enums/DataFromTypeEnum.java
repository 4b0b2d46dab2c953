/*
 * Origins of a data record: the local system (0), a third party (1) and one named external system
 * (2). Index lookup goes to the shared utility after a null check.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum DataFromTypeEnum implements IndexedEnum {
	// 定义：index 从 0 开始
	localSys(0, "本系统"),
	thirdparty(1, "第3方"),
	gomertech(2,"金麦田系统");

	private Integer index;
	private String name;
	/**
	 * Cached once from values() for valueOf.
	 */
	private static final List<DataFromTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private DataFromTypeEnum(int index, String name) {
		this.index = index;
		this.name = name;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	// 通过Index返回具体Enum
	public static DataFromTypeEnum valueOf(Integer index) {
		if(index==null){
			return null;
		}
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}
}
