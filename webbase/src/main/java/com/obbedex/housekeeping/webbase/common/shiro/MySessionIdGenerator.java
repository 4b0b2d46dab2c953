/*
 * Supplies Shiro session ids by returning IdGen.uuid() for each request, without looking at the
 * session passed in.
 */
package com.obbedex.housekeeping.webbase.common.shiro;

import com.obbedex.housekeeping.basicservice.common.utils.IdGen;

import java.io.Serializable;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.eis.SessionIdGenerator;

public class MySessionIdGenerator implements SessionIdGenerator {

    public Serializable generateId(Session session) {
        return IdGen.uuid();
    }

}
