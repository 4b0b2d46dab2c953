/*
 * Enum helpers: fetch a constant by list position, or build a name-to-constant map.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnumUtil {

	public static <T extends Enum<T>> T valueOf(List<T> values,int index){
		 T value = null;
		 // Any exception from get, such as an out-of-range index or a null list, makes the method
		 // return null.
		 try {
				value = values.get(index);
		 }catch(Exception e) {
			String typeName = "unknown"; 
			if(values != null) {
				for(T enu : values) {
					if(enu!= null) {
						typeName = enu.getClass().getName();
						break;
					}
				}
			}
			return null;
		 }
		return value;
	}
	
	public static <T extends Enum<T>> Map<String, T> nameMap(T[] enums) {
        Map<String, T> m = new HashMap<String, T>(enums.length);
        // Keyed by name(), e.g. constant RED is stored under "RED"; a later duplicate name
        // overwrites an earlier one.
        for (T constant : enums)
            m.put(constant.name(), constant);
        return m;
    }
}
