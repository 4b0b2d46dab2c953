/*
 * Withdrawal outcome states (no action, succeeded, failed), each with an integer index and a
 * display name.
 */
package com.obbedex.housekeeping.webapi.common.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum FetchStateEnum implements IndexedEnum {
	none(0,"无操作"),
	ok(1,"提现成功"),
	fail(2,"提现失败");
	
	FetchStateEnum(int index,String name)
	 {
		 this.index = index;
		 this.name = name;
	 }

	 private Integer index;
	 private String name;

	 @Override
	 public int getIndex()
	 {
		 return index;
	 }

	 public String getName()
	 {
		 return name;
	 }

	 /**
	  * Built once from values() when the enum is initialised, so that valueOf(int) looks an index
	  * up in this shared list.
	  */
	 private static final List<FetchStateEnum> _values = IndexedEnumUtil.toIndexes(values());
	 public static FetchStateEnum valueOf(int index){
		 return IndexedEnumUtil.valueOf(_values, index);
	 }
}
