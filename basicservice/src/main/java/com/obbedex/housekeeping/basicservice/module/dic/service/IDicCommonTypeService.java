/*
 * Extends the dictionary lookup contract for common-type entries with lookups of an entry or its
 * name by dtype and value, cache removal for an entry, and adding an entry.
 */
package com.obbedex.housekeeping.basicservice.module.dic.service;

import com.obbedex.housekeeping.basicservice.module.dic.entity.DicCommonTypeEntity;

public interface IDicCommonTypeService extends IDicBaseService<DicCommonTypeEntity>{

	/**
	 * 
	 * @Description: 通过dtype和value，查找name
	 * @param dtype
	 * @param value
	 * @return String
	 */
	public String getTreesName(String dtype, String value);
	
	public DicCommonTypeEntity getTreesByValue(String dtype,String value);
	
	public void delFromCache(DicCommonTypeEntity dicTree);
	
	public DicCommonTypeEntity addDic(DicCommonTypeEntity dicTree);
}
