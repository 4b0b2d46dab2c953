package com.obbedex.housekeeping.commonservice.module.wechat.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;

import java.util.List;

/**
 * 微信公众号服务
 */
public interface IWeixinAccountService extends
		IEntityDataService<WeixinAccountEntity> {

	/**
	 * 查找微信公众号
	 * @param appid
	 * @return
	 */
    WeixinAccountEntity getAccountByAppid(String appid);
    
    /**
     * 查找微信公众号
     * 
     * @param orginId 微信原始ID
     * @return
     */
    WeixinAccountEntity getAccountByOrginId(String orginId);

	/**
	 * Redeclared to evict an account from cache after it changes, so later appid or original-ID
	 * lookups reload it.
	 */
	@Override
	void delFromCache(WeixinAccountEntity entity);

	/**
	 * 分页查询公众号列表
	 * @param entity
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	List<WeixinAccountEntity> findlist(WeixinAccountEntity entity,
			Integer pageNo, Integer pageSize);
}
