/*
 * Contract for finding the newest app version matching an app type, platform and organization.
 */
package com.obbedex.housekeeping.basicservice.module.app.service;

import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;

public interface IAppVersionService {
	
	public AppVersionEntity getLastVersion(Integer type, Integer platform, Long orgId, Integer orgType);

}
