package com.obbedex.housekeeping.webbase.module.platform.job;

import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * Database access for per-org job settings, with a cache that is used only when fromCache is true.
 */
public interface IMyJobInfoDBLogic extends IEntityLogic<MyJobInfoEntity> {

	/**
	 * 删除job的缓存
	 */
	void delCache();
	/**
	 * 获取某个集团or机构的某个业务的某一级别job的信息
	 *
	 * @param orgId
	 * @param orgType
	 * @param jobType
	 * @param level
	 * @param fromCache
	 * @return
	 */
	MyJobInfoEntity getMyJob(Long orgId, Integer orgType, //
							 String jobType, Integer level,boolean fromCache);

	/**
	 * 获取某个集团or机构的某个业务的某一级别job的信息
	 *
	 * @param orgId
	 * @param orgType
	 * @param jobType
	 * @param level
	 * @return
	 */
	MyJobInfoEntity getMyJob(Long orgId, Integer orgType, String jobType, Integer level);

	/**
	 * 获取某个集团or机构的某个业务的所有级别的job的信息
	 *
	 * @param orgId
	 * @param orgType
	 * @param jobType
	 * @return
	 */
	List<MyJobInfoEntity> getMyJob(Long orgId, Integer orgType, String jobType);

	/**
	 * 获取某个集团or机构所有级业务的job的信息
	 *
	 * @param orgId
	 * @param orgType
	 * @return
	 */
	List<MyJobInfoEntity> getMyJob(Long orgId, Integer orgType);

	/**
	 * 删除某个集团or机构下面的某个job
	 *
	 * @param orgId
	 * @param orgType
	 * @param jobType
	 * @return
	 */
	long delJob(Long orgId, Integer orgType, String jobType);

}
