/*
 * Wraps a QQWry reader built from a data file path. init constructs it, and findIP hands each
 * lookup to it, so init must run first.
 */
package com.obbedex.housekeeping.commonservice.module.ipzone.impl;

import com.obbedex.housekeeping.commonservice.module.ipzone.IpZoneService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ip解析服务
 */
public class IpZoneServiceImpl implements IpZoneService {

  protected static final Logger logger = LoggerFactory.getLogger(IpZoneServiceImpl.class);

  private QQWry wry;

  public void init(String datfilePath){


    try {
      wry = new QQWry(datfilePath);
    }catch(Exception ex){
      logger.error(ex.getMessage(),ex);
    }


  }

  public IPZone findIP(String strIP){

     return wry.findIP(strIP);
  }



}
