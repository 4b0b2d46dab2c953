/*
 * Declares IP lookup: init loads a data file path, then findIP resolves an address string.
 */
package com.obbedex.housekeeping.commonservice.module.ipzone;

import com.obbedex.housekeeping.commonservice.module.ipzone.impl.IPZone;

/**
 * IP解析
 */
public interface IpZoneService {

  void init(String datfilePath);

  IPZone findIP(String ip);
}
