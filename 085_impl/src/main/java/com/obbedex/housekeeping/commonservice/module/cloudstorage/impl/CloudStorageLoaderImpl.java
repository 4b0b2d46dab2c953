/*
 * Builds storage processors from one configuration map given at construction: load picks a
 * provider by key and, for "upyun", reads its settings into a new UpYunProcesserImpl.
 */
package com.obbedex.housekeeping.commonservice.module.cloudstorage.impl;

import com.google.common.collect.ImmutableMap;
import com.obbedex.basicservcie.common.ServiceLoader;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;

public class CloudStorageLoaderImpl extends ServiceLoader<IStorageProcesser> {

    ImmutableMap<String,String> _conf;

    public CloudStorageLoaderImpl(ImmutableMap<String,String> conf)
    {
        _conf = conf;
    }

    @Override
    public IStorageProcesser load(String key) throws Exception {
        // Key matching is exact and case-sensitive, and a null key throws NullPointerException.
        if(key.equals("upyun")){
            // Each missing setting reaches the processor as an empty string rather than null.
            String name = _conf.getOrDefault("upyun.name","");
            String pwd = _conf.getOrDefault("upyun.pwd","");
            String bucket = _conf.getOrDefault("upyun.bucket","");
            String domain = _conf.getOrDefault("upyun.domain.endpoint","");
            String apikey = _conf.getOrDefault("upyun.api.key","");
            return new UpYunProcesserImpl(name,pwd,bucket,apikey,domain);
        }
        // Any other key returns null instead of throwing.
        return null;
    }
}
