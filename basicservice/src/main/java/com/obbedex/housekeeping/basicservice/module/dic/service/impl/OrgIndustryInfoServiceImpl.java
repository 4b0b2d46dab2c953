/*
 * Implements the organisation industry info service interface, which declares no methods.
 */
package com.obbedex.housekeeping.basicservice.module.dic.service.impl;

import com.obbedex.housekeeping.basicservice.module.dic.service.IOrgIndustryInfoService;

public class OrgIndustryInfoServiceImpl implements IOrgIndustryInfoService {

}
