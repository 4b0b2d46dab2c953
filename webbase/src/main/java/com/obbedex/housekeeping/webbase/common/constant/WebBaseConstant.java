/*
 * Holds shared constants: a debug flag fixed to false, a base string and two negative Long codes.
 * The private getLogger rejects a null name through Preconditions before asking SLF4J for a
 * logger.
 */
package com.obbedex.housekeeping.webbase.common.constant;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebBaseConstant {
    public static final boolean _DEBUG = false;
    public static final String SHA_BASE="SHA_BASE_PLACEHOLDER";
    public static final Long TOKEN_ERROR=-100000L;
    public static final Long ACCESS_DENIED_ERROR=-200000L;
    private static Logger getLogger(String logname){
        Preconditions.checkNotNull(logname);
        return LoggerFactory.getLogger(logname);
    }

}
