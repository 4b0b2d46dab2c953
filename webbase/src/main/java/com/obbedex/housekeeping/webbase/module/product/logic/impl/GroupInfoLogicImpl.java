/*
 * Reads and writes group records through the injected group mapper. The name lookup within an
 * organisation accepts at most one match. Creating a group fills in a default sort, status 0 and
 * both timestamps, and returns null on failure.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IGroupInfoLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGroupInfoMapper;

import java.util.List;

public class GroupInfoLogicImpl
        extends MapperDao<GroupInfoEntity>
        implements IGroupInfoLogic {

    /**
     * The methods here call find and save on this field-injected mapper, not on the one passed to
     * the superclass.
     */
    @Inject
    IGroupInfoMapper _daoMapper;

    @Inject
    public GroupInfoLogicImpl(IGroupInfoMapper mapper) {
        super(mapper, GroupInfoEntity.class);
    }

    @Override
    public GroupInfoEntity getGroupByName(final Long orgId, final Integer orgType, String name) {
        GroupInfoEntity param = new GroupInfoEntity();
        param.setOrgType(orgType);
        param.setOrgId(orgId);
        param.setName(name);
        // Fetches up to three rows, highest id first, so that a duplicated name is caught by the
        // check below.
        List<GroupInfoEntity> lists = _daoMapper.find(param, "id desc", 0, 3);
        if (lists == null || lists.size() < 1) {
            return null;
        }
        // Two or more matching rows throw IllegalArgumentException rather than returning one of
        // them.
        Preconditions.checkArgument(lists.size() < 2);

        return lists.get(0);
    }



    /*
    * 添加一个分组
    * */
    @Override
    public GroupInfoEntity addGroup(Long orgId, Integer orgType, String name, Integer sort) {
        try {
            // A null sort falls back to 100.
            Integer groupSort = sort;
            if (groupSort == null) {
                groupSort = 100;
            }
            GroupInfoEntity param = new GroupInfoEntity();
            param.setOrgType(orgType);
            param.setOrgId(orgId);
            param.setName(name);
            param.setSort(groupSort);
            // Every new group starts with status 0.
            param.setNstatus(0);
            param.setCreateTime(System.currentTimeMillis());
            param.setUpdateTime(System.currentTimeMillis());
            long relt= _daoMapper.save(param);
            // A save result below 1 counts as a failed insert and yields null.
            if(relt>=1){
                return param;
            }else{
                return null;
            }
        } catch (Exception e) {

            // Any exception is swallowed, so callers get the same null as for a failed insert and
            // cannot tell the two apart.
            return null;
        }
    }
}
