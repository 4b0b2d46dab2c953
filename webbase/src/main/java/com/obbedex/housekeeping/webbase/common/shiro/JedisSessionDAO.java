/*
 * Stores Shiro sessions in Redis so they can be read back by id. Creating a session generates an
 * id through the configured SessionIdGenerator, assigns it and writes the session via update.
 * update serializes the key (a fixed prefix plus the id) and the SimpleSession, then sets an
 * expiry that matches the session timeout. Reads unserialize the stored bytes. Each method that
 * touches Redis obtains its client from the injected name-resource service by a fixed group name,
 * and errors in update, delete and reads are logged rather than thrown.
 */
package com.obbedex.housekeeping.webbase.common.shiro;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;

import java.io.Serializable;
import java.util.Collection;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.SimpleSession;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录session到jedis
 */
public class JedisSessionDAO extends AbstractSessionDAO {

    private Logger logger =LoggerFactory.getLogger(getClass());

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Prepended to the session id to build the key that update, delete and doReadSession use.
     */
    private String sessionKeyPrefix="v1_housekeeping_shiro_session_";

    private final String cacheServiceName = "core_cache_group_entity_0";


    @Override public void update(Session session) throws UnknownSessionException {
        if(session == null || session.getId() == null){
            return;
        }
        IRedis jedis = null;
        try{
            jedis = getCacheClient();
            // Shiro timeouts are in milliseconds and Redis expiry is in seconds, so 1,800,000 ms
            // becomes 1800 s; the int cast drops any fraction.
            int timeout =(int)(session.getTimeout()/1000);

            PrincipalCollection pc = (PrincipalCollection)session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);



            // The cast requires a SimpleSession; any other type throws ClassCastException, which
            // the catch only logs, so nothing is stored.
            SimpleSession ssesion = (SimpleSession)session;

            // Each update rewrites the whole session and then restarts its expiry countdown.
            jedis.set(ObjectUtils.serialize(sessionKeyPrefix + session.getId()), ObjectUtils.serialize(ssesion));
            jedis.expire(ObjectUtils.serialize(sessionKeyPrefix + session.getId()), timeout);
        }catch(Exception e){
            logger.error("update {} {}",session.getId(),e);
        }
    }
    @Override public void delete(Session session) {
        if(session == null || session.getId() == null){
            return;
        }
        IRedis jedis = null;
        try{
            jedis = getCacheClient();
            // A failure here is only logged, so the caller never sees an error from delete.
            jedis.del(new String(ObjectUtils.serialize(sessionKeyPrefix + session.getId())));
            logger.debug("delete {} ",session.getId());
        }catch(Exception e){
            logger.error("delete {} ",session.getId(),e);
        }
    }

    @Override protected Serializable doCreate(Session session) {
        // The id must be assigned before update, because update returns early for a session whose
        // id is null.
        Serializable sessionId = this.generateSessionId(session);
        assignSessionId(session, sessionId);
        update(session);
        return sessionId;
    }

    protected Serializable generateSessionId(Session session) {
        if (this.getSessionIdGenerator() == null) {
            String msg = "sessionIdGenerator attribute has not been configured.";
            throw new IllegalStateException(msg);
        }
        return (Serializable) this.getSessionIdGenerator().generateId(session);
    }
    /**
     * Never returns null. On a miss, a failed unserialize or any exception (including a null
     * sessionId), it hands back a fresh SimpleSession carrying the requested id.
     */
    @Override
    protected Session doReadSession(Serializable sessionId) {
        Session session = null;
        IRedis jedis = null;
        try{
            jedis = getCacheClient();

            byte[] bytes=jedis.get(ObjectUtils.serialize(sessionKeyPrefix + sessionId.toString()));

            session = (Session) ObjectUtils.unserialize(bytes);
        }catch(Exception e){
            logger.error("doReadSession {} {}",sessionId,e);
        }
        if(session==null){
            SimpleSession newsession = new SimpleSession();
            newsession.setId(sessionId);
            return newsession;
        }
        return session;
    }

    @Override
    public Session readSession(Serializable sessionId) throws UnknownSessionException {
        // An UnknownSessionException from the base lookup becomes a null return instead of
        // propagating.
        try {
            return super.readSession(sessionId);
        } catch (UnknownSessionException e) {
            return null;
        }
    }
    /**
     * Looks up the Redis client on every call instead of keeping one, using the injected service
     * and the fixed cache group name.
     */
    protected IRedis getCacheClient(){
        return CacheUtils.getRedisCacheClient(cacheService,cacheServiceName);
    }

    public Collection<Session> getActiveSessions() {
        return null;
    }
}
