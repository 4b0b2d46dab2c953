/*
 * Kinds of verification code: invitation, registration and login, indexed 1 to 3. valueOf(int)
 * maps an index back to its constant through a list built once from values().
 */
package com.obbedex.housekeeping.webapi.common.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum VerifyCodeEnum implements IndexedEnum {
	Invitation(1,"邀请码"),
	reg(2,"注册码"),
	login(3,"登陆码");
	
	VerifyCodeEnum(int index,String name)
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

	 private static final List<VerifyCodeEnum> _values = IndexedEnumUtil.toIndexes(values());
	 public static VerifyCodeEnum valueOf(int index){
		 return IndexedEnumUtil.valueOf(_values, index);
	 }
}
