/*
 * Discount calculation modes, by money amount at 0 or by rate at 1, each stored with an integer
 * index and a label. valueOf maps a nullable Integer to a constant through the shared utility over
 * a list cached at class load.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum DiscountTypeEnum implements IndexedEnum {
		money(0, "金额计算"), 
		discount(1, "打折");

		private Integer index;
		private String name;
		
		private static final List<DiscountTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

		private DiscountTypeEnum(int index, String name) {
			this.index = index;
			this.name = name;
		}

		@Override
		public int getIndex() {
			return index;
		}
		
		// 通过Index返回具体Enum
		public static DiscountTypeEnum valueOf(Integer index) {
			if(index==null){
				return null;
			}
			return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
		}

}
