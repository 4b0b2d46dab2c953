package com.obbedex.housekeeping.basicservice.module.dic.service;

import java.util.List;

/**
 * Read side shared by dictionary services. T is the entry type returned for a dtype.
 */
public interface IDicBaseService<T> {

	/**
	 * 
	 * @Description: get dicTree by type
	 * @param dtype
	 * @return List<T>
	 */
	public List<T> getTrees(String dtype);

}
