/*
 * Shiro subject whose getSession creates a session on demand through the security manager and
 * keeps it on the subject. The shorter constructors chain down to the six-argument one, which
 * calls the DelegatingSubject constructor. The one-argument form starts with no principals,
 * unauthenticated, with no host and no session.
 */
package com.obbedex.housekeeping.webbase.common.shiro;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SessionContext;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.support.DelegatingSubject;
import org.apache.shiro.subject.support.DisabledSessionException;

public class MyDelegatingSubject extends DelegatingSubject {

    public MyDelegatingSubject(org.apache.shiro.mgt.SecurityManager securityManager) {
        this(null, false, null, null, securityManager);
    }

    public MyDelegatingSubject(PrincipalCollection principals, boolean authenticated, String host, Session session, org.apache.shiro.mgt.SecurityManager securityManager) {
        this(principals, authenticated, host, session, true, securityManager);
    }

    public MyDelegatingSubject(PrincipalCollection principals, boolean authenticated, String host, Session session, boolean sessionCreationEnabled, org.apache.shiro.mgt.SecurityManager securityManager) {
        super(principals, authenticated, host, session, true, securityManager);
    }



    /**
     * 获取session，需要时通过securityManager创建
     * @param create 不存在时是否创建
     * @return 当前session
     */
    public  Session getSession(boolean create) {
        // If no session exists and create is false, this returns null; an existing session is
        // returned as it is, whatever create says.
        if (this.session == null && create) {
            // Creation is refused with DisabledSessionException when the subject reports that
            // session creation is disabled.
            if (!isSessionCreationEnabled()) {
                String msg = "Session creation has been disabled for the current subject.  This exception indicates " +
                        "that there is either a programming error (using a session when it should never be " +
                        "used) or that Shiro's configuration needs to be adjusted to allow Sessions to be created " +
                        "for the current Subject.  See the " + DisabledSessionException.class.getName() + " " +
                        "JavaDoc for more.";
                throw new DisabledSessionException(msg);
            }
            SessionContext sessionContext = createSessionContext();
            Session session = this.securityManager.start(sessionContext);
            // The new session is decorated before it is stored, so later calls return this same
            // wrapped instance instead of starting another.
            this.session = decorate(session);
            return this.session;
        }
        return this.session;
    }


}
