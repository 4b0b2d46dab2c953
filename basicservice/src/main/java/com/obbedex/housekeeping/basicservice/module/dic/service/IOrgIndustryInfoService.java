package com.obbedex.housekeeping.basicservice.module.dic.service;

/**
 * 商户基础信息管理
 *
 */
public interface IOrgIndustryInfoService {

}
