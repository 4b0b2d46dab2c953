/*
 * Enum constants carrying an integer index and a label, with valueOf(int) resolving a constant
 * from its index.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

//公众号类型(0-测试;1-门店，2-物流)
public  enum WeixinTypeEnum implements IndexedEnum {
	test(0,"测试"),
	shop(1,"门店公众号"),
	wuliu(2,"物流公众号");

	private Integer index;
	private String name;

	WeixinTypeEnum(int index,String name) {
		this.index = index;
		this.name = name;
	}

	@Override
	public int getIndex() {
		return index;
	}

	/**
	 * Built when the class initializes, after the constants exist, so valueOf(int) can use it.
	 */
	private static final List<WeixinTypeEnum> _values = IndexedEnum.IndexedEnumUtil
			.toIndexes(WeixinTypeEnum.values());

	public static WeixinTypeEnum valueOf(int index) {
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}
}
