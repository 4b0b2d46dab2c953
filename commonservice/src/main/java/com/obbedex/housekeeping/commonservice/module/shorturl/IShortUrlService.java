package com.obbedex.housekeeping.commonservice.module.shorturl;

/**
 * 短连接服务接口
 *
 */
public interface IShortUrlService {
    /**
     * 获取短连接，如果返回null，则服务无法获取短连接服务
     *
     * @param longUrl  长url
     * @return
     */
    String getShortUrl(String longUrl);

}
