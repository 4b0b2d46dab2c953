/*
 * Gives subclasses a read-through cache for dictionary lists. getTrees first asks DataUtil's
 * dictionary cache for the key, and on a miss loads the rows through the subclass's getDao and
 * stores them under the same key.
 */
package com.obbedex.housekeeping.basicservice.module.dic.service.impl;

import com.obbedex.housekeeping.basicservice.common.utils.DataUtil;
import com.obbedex.housekeeping.basicservice.module.dic.dao.IDicBaseDao;
import com.obbedex.housekeeping.basicservice.module.dic.entity.DicTreeBaseEntity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DicBaseServiceImpl<T extends DicTreeBaseEntity> {
	protected static final Logger LOGGER = LoggerFactory.getLogger(DicBaseServiceImpl.class);

	protected abstract IDicBaseDao<T> getDao();

	public List<T> getTrees(String key) {
		List<T> t = getFromCache(key);
		// A cached empty list also counts as a miss, so a dtype with no rows reaches the database
		// on every call.
		if (t!=null && t.size()>0) {
			return t; //got tree from cache
		}
		t = getDao().getTrees(key);
		setToCache(t,key);

		return t;
	}
	
	
	protected void setToCache(List<T> t,String key){
		DataUtil.putDicTree(key, t);
	}

	protected List<T> getFromCache(String key){
		return DataUtil.getDicTree(key);
	}
}
