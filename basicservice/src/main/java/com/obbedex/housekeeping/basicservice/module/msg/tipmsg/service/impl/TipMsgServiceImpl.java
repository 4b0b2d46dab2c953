/*
 * Keeps a queue of tip messages for each organisation as JSON strings in a Redis list, reached
 * through the cache group that getCacheClient resolves. Every method builds the same key from
 * CACHE_ORGE_MSG_KEY with orgType first and then orgId, so all four operations share one list per
 * organisation and type. push stamps a message and adds it at the head, and popMsg takes from the
 * head. getMsgs reads one page and prunes old entries, and readMsg scans for one id and removes
 * that entry. Exceptions are logged and swallowed, so callers get nothing, null or an empty list
 * instead.
 */
package com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.ITipMsgService;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TipMsgServiceImpl implements ITipMsgService {

    protected static final Logger logger = LoggerFactory.getLogger(TipMsgServiceImpl.class);

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> _cacheService;

    /**
     * Prefixes every key, so changing it points all methods at new lists and leaves the old ones
     * to expire.
     */
    private static final String VERSION = "hk.v1.2.3_";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    private final String _cacheServiceName = "core_cache_group_entity_0";

    /**
     * 组织的消息队列cache key格式
     */
    private static final String CACHE_ORGE_MSG_KEY = VERSION + "org_TIP_MSG_subcache_%s_%s_cache";

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
    }

    @Override
    public void push(TipMsgBean msg) {
        try {
            // A message without org fields has no key to go under, so it is dropped silently.
            if (msg.getOrgType() == null || msg.getOrgId() == null) {
                return;
            }
            if (msg.getMsgType() == null) {
                return;
            }
            // Any readTime the caller set is overwritten with 0.
            msg.setReadTime(0L);
            // The id is what readMsg matches on, and createTime is what getMsgs compares against
            // the current time.
            msg.setId(System.currentTimeMillis());
            msg.setCreateTime(System.currentTimeMillis());
            IRedis redis = getCacheClient();
            String key = CacheUtils.genCacheKey(CACHE_ORGE_MSG_KEY, msg.getOrgType() + "", msg.getOrgId() + "");
            redis.lpush(key, JSONUtil.obj2Json(msg));
            // Runs after every push, so the whole list lives CACHE_TIME past the latest push
            // rather than per message.
            redis.expire(key, CACHE_TIME);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public TipMsgBean popMsg(long orgId, int orgType) {
        try {
            IRedis redis = getCacheClient();
            String key = CacheUtils.genCacheKey(CACHE_ORGE_MSG_KEY, orgType + "", orgId + "");
            // Reads from the same end that push writes to, so the most recently pushed message
            // comes out first; a missing or empty list gives null.
            String dataJson = redis.lpop(key);
            if (StringUtils.isEmpty(dataJson)) {
                return null;
            }
            TipMsgBean msg = JSONUtil.json2Obj(dataJson, TipMsgBean.class);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public List<TipMsgBean> getMsgs(long orgId, int orgType, Integer pageNo, Integer pageSize) {
        try {
            int from = 0;
            int size = 10;
            // Both values must be present, and pageNo counts from zero: pageNo=2 with pageSize=10
            // gives from=20, the 21st entry. Otherwise the first 10 entries are read.
            if (pageNo != null && pageSize != null) {
                from = pageNo * pageSize;
                size = pageSize;
            }
            IRedis redis = getCacheClient();
            String key = CacheUtils.genCacheKey(CACHE_ORGE_MSG_KEY, orgType + "", orgId + "");
            long listSize = redis.llen(key);
            if (listSize < 1) {
                return Lists.newArrayList();
            }
            if (from >= listSize && listSize > 0) {
                return Lists.newArrayList();
            }

            // Clamps to the last index: with listSize=25, from=20 and size=10, end = min(29, 24) =
            // 24, so five entries are read.
            long end = Math.min(from + size - 1, listSize - 1);
            List<TipMsgBean> msgList = Lists.newArrayList();

            List<String> msgStringList = redis.lrange(key, from, end);
            List<String> deleteMsgList = Lists.newArrayList();
            long timeNow = System.currentTimeMillis();
            for (String dataJson : msgStringList) {
                try {
                    TipMsgBean msg = JSONUtil.json2Obj(dataJson, TipMsgBean.class);
                    msgList.add(msg);

                    // An old message is still returned in this call; only entries in the fetched
                    // page are queued for removal.
                    if (timeNow - msg.getCreateTime() > TimeUtils.HOUR) {
                        //超过一个小时按理应当消失了。
                        deleteMsgList.add(dataJson);
                    }
                } catch (Exception e) {
                    // An entry that fails to parse is left out of the result and is not deleted.
                    logger.error(e.getMessage(), e);
                }
            }
            try {
                for (String dataJson : deleteMsgList) {
                    // A count of 1 removes one copy equal to the stored string. Errors here are
                    // ignored so that the page already built is still returned.
                    redis.lrem(key, 1, dataJson);
                }
            } catch (Exception e) {
            }

            return msgList;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Lists.newArrayList();
    }

    @Override
    public void readMsg(long orgId, int orgType, long msgId) {
        //搞定消息队列比较困难，所以读取第基于遍历方式解决。
        try {
            IRedis redis = getCacheClient();
            String key = CacheUtils.genCacheKey(CACHE_ORGE_MSG_KEY, orgType + "", orgId + "");
            long listSize = redis.llen(key);
            if (listSize < 1) {
                return;
            }

            int from = 0;

            // Scans in chunks of 50. For example, listSize=120 reads indexes 0-49, then 50-99,
            // then 100-119.
            while (from < listSize) {
                boolean isfind = false;
                long end = Math.min(from + 50 - 1, listSize - 1);
                List<String> msgStringList = redis.lrange(key, from, end);
                for (String dataJson : msgStringList) {
                    try {
                        TipMsgBean msg = JSONUtil.json2Obj(dataJson, TipMsgBean.class);
                        if (msg.getId() == msgId) {
                            // The first entry with the matching id is removed, so marking a
                            // message as read takes it off the queue.
                            redis.lrem(key, 1, dataJson);
                            isfind = true;
                            break;
                        }
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }
                from += msgStringList.size();
                // Stops once the id is found, or when a range comes back empty because the list
                // shrank after llen.
                if (isfind || msgStringList.isEmpty()) {
                    return;
                }
                if (from >= listSize) {
                    return;
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

}
