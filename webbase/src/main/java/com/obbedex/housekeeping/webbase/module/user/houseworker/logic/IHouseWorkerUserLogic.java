package com.obbedex.housekeeping.webbase.module.user.houseworker.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 
 * 护理人员数据层接口
 * 
 * 
 */
public interface IHouseWorkerUserLogic extends IEntityLogic<HouseWorkerUserEntity> {

	/**
	 * 缓存中删除保姆数据
	 */
	public void delCache();

	/**
	 * 根据手机号获取保姆
	 * 
	 * @param mobile
	 * @return
	 */
	public HouseWorkerUserEntity getHouswWorkerByMobile(String mobile);

	/**
	 * 获取制定组织的护理人员
	 * 
	 * @param orgId
	 * @param orgType
	 * @return
	 */
	public List<HouseWorkerUserEntity> getHouswWorkerByOrg(Long orgId, Integer orgType);

	/**
	 * 
	 * 先查缓存，缓存中没有时获取制定组织的护理人员，查询结果不为空就放入缓存。
	 * 
	 * 
	 * @param orgId
	 * @param orgType
	 * @return
	 */
	public List<HouseWorkerUserEntity> getHouswWorkerByOrgFromCache(Long orgId, Integer orgType);

	/**
	 * 
	 * 将公司下护理人员的护理类型从旧类型改为新类型
	 * 
	 * @param corpId
	 * @param oldCategory
	 * @param newCategory
	 */
	public void updateNewCategory(Long corpId, String oldCategory, String newCategory);
}
