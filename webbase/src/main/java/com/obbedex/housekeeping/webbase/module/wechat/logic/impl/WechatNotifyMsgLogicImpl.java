/*
 * Stores notify messages as a parent row with child rows whose pid holds the parent id. save
 * replaces an existing parent and all its children by deleting and then re-inserting them.
 * deleteMsg removes a parent together with its children, and getSubMsg reads the children back,
 * filtered by org and state.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.wechat.entity.WechatNotifyMsgEntity;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWechatNotifyMsgLogic;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWechatNotifyMsgMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatNotifyMsgLogicImpl extends MapperDao<WechatNotifyMsgEntity> implements IWechatNotifyMsgLogic {

    protected static final Logger logger = LoggerFactory.getLogger(WechatNotifyMsgLogicImpl.class);
    @Inject
    IWechatNotifyMsgMapper _daoMapper;


    @Inject
    public WechatNotifyMsgLogicImpl(IWechatNotifyMsgMapper mapper) {
        super(mapper, WechatNotifyMsgEntity.class);
    }


    /**
     * Returns the children of the given pid within one org, org type and state, newest id first,
     * capped at 10.
     */
    @Override
    public List<WechatNotifyMsgEntity> getSubMsg(Long id, long orgId, int orgType, int nstate) {
        Wheres where = Wheres.where().equal("orgId", orgId)
                .equal("orgType", orgType).equal("nstate", nstate).equal("pid", id).orderDesc("id");

        List<WechatNotifyMsgEntity> entityList = _daoMapper.getWhereEntityList(WechatNotifyMsgEntity.class, where, 0, 10);
        return entityList;
    }


    /**
     * An entity that already has an id is deleted along with its children before it is saved
     * again, so the save is a full replace; the old rows stay deleted even if the new parent save
     * returns below 1. subList must be non-null, and each child gets the parent's id as its pid.
     * The counts from the child saves do not affect the result.
     */
    @Override
    public boolean save(WechatNotifyMsgEntity entity, List<WechatNotifyMsgEntity> subList) {
        if (entity.getId() != null) {
            _daoMapper.delete(entity);
            Wheres where = Wheres.where().equal("pid", entity.getId());
            _daoMapper.deleteWhere(WechatNotifyMsgEntity.class, where);
        }
        long relt = _daoMapper.save(entity);
        if (relt < 1) {
            return false;
        }
        for (WechatNotifyMsgEntity entity1 : subList) {
            entity1.setPid(entity.getId());
            _daoMapper.save(entity1);
        }
        return true;

    }

    @Override
    public boolean deleteMsg(WechatNotifyMsgEntity entity) {
        if (entity.getId() == null) {
            return false;
        }
        // Children are deleted whatever the parent delete returned; the result reflects only the
        // parent row.
        long relt = _daoMapper.delete(entity);
        Wheres where = Wheres.where().equal("pid", entity.getId());
        _daoMapper.deleteWhere(WechatNotifyMsgEntity.class, where);
        if (relt < 1)
            return false;
        return true;
    }
}
