/*
 * Holds two shared SLF4J loggers looked up by fixed names, not by class, so log configuration must
 * target those names.
 */
package com.obbedex.housekeeping.basicservice.common.log;

import com.obbedex.housekeeping.basicservice.common.utils.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CoreLoggers {
    public static final Logger serverLogger = getLogger("app.msg");
    public static final Logger app_Error = getLogger("app.error");

    /**
     * 工具类禁用构造函数
     */
    private CoreLoggers() {
    }

    private static Logger getLogger(String name) {
        Assert.notNull(name);
        return LoggerFactory.getLogger(name);
    }
}
