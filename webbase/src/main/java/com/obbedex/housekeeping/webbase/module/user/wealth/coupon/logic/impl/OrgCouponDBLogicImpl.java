/*
 * Implements organization coupon lookups and the coupon's pool of codes. Codes are
 * CouponCodeLinkEntity rows keyed by coupon id, with isGive set to 0 while free and 1 once handed
 * out. genCouponCodes fills the pool through addCouponCode, and randomCode claims one free code
 * for a user. delCouponCode removes only free codes, and getCouponCode lists them all. Coupon rows
 * go through the inherited DAO, and code rows go through the injected code-link mapper.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.impl.OrgCouponServiceImpl;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgCouponMapper;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponCodeLinkMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCouponDBLogicImpl extends MapperDao<OrgCouponEntity> implements IOrgCouponDBLogic
{
    protected final static Logger logger = LoggerFactory.getLogger(OrgCouponDBLogicImpl.class);

    @Inject
    IOrgCouponMapper _dao;

    @Inject
    ICouponCodeLinkMapper _couponCodeLinkDao;

    @Inject
    public OrgCouponDBLogicImpl(IOrgCouponMapper mapper)
    {
        super(mapper, OrgCouponEntity.class);
    }

    /**
     * 根据名称 获取优惠券信息
     */
    @Override
    public OrgCouponEntity getByName(Long orgId, Integer orgType, String name)
    {
        if (orgId == null || orgType == null || StringUtils.isEmpty(name))
        {
            return null;
        }

        OrgCouponEntity param = new OrgCouponEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setName(name);

        // Up to three rows are fetched only to catch duplicates. A second match makes the check
        // below throw IllegalArgumentException, so a name is expected to be unique within one org
        // id and type.
        List<OrgCouponEntity> lists = super.find(param, null, 0, 3);
        if (lists == null || lists.size() < 1)
        {
            return null;
        }
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    @Override
    public ICouponCodeLinkMapper getCouponCodeDao()
    {
        return _couponCodeLinkDao;
    }

    @Override
    public CouponCodeLinkEntity randomCode(Long userId, Integer userType, Long couponId)
    {
        if (couponId == null)
        {
            return null;
        }
        // The find and the update both run while the monitor of the OrgCouponServiceImpl class
        // object is held. Two callers in this JVM, or any other code locking that class, therefore
        // cannot claim the same free code.
        synchronized (OrgCouponServiceImpl.class)
        {
            try
            {
                CouponCodeLinkEntity param = new CouponCodeLinkEntity();
                param.setCouponId(couponId);
                param.setIsGive(0);
                // At most ten free codes are loaded and the first is claimed, in whatever order
                // the find returns them. If no free code is left, the method returns null.
                List<CouponCodeLinkEntity> codeList = _couponCodeLinkDao.find(param, null, 0, 10);
                if (codeList == null || codeList.size() < 1)
                {
                    return null;
                }
                CouponCodeLinkEntity codelink = codeList.get(0);
                codelink.setIsGive(1);
                codelink.setGiveTime(System.currentTimeMillis());
                codelink.setUserId(userId);
                codelink.setUserType(userType);
                // Setting the give flag, time and owner is what removes the code from later
                // claims. If the update throws, the error is logged and null is returned.
                _couponCodeLinkDao.update(codelink);
                return codelink;
            } catch (Exception e)
            {
                logger.error(e.getMessage(), e);
                return null;
            }

        }
    }

    @Override
    public CouponCodeLinkEntity addCouponCode(Long couponId, String code)
    {
        if (couponId == null || StringUtils.isEmpty(code))
        {
            return null;
        }
        try
        {
            CouponCodeLinkEntity link = new CouponCodeLinkEntity();
            link.setCode(code);
            link.setCouponId(couponId);
            // New codes start free, with give time, user id and user type all 0 until randomCode
            // fills them in.
            link.setIsGive(0);
            link.setGiveTime(0L);
            link.setUserId(0L);
            link.setUserType(0);
            // save returns the new row id, which is set on the entity that is returned. A failed
            // save is logged and gives null.
            long nid = _couponCodeLinkDao.save(link);
            {
                link.setId(nid);
                return link;
            }
        } catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public List<CouponCodeLinkEntity> getCouponCode(Long couponId)
    {
        try
        {
            // Lists every code of the coupon, free and given, newest give time first. Free codes
            // all have give time, user type and user id 0, so they sort last and are ordered among
            // themselves by code, descending. A failed query returns null.
            Wheres wh = Wheres.where().equal("couponId", couponId).orderDesc("giveTime").orderDesc("userType").orderDesc("userId").orderDesc("code");
            return _couponCodeLinkDao.getWhereEntityList(CouponCodeLinkEntity.class, wh, null, null);
        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
        }
        return null;
    }

    @Override
    public void genCouponCodes(Long couponId)
    {
        try
        {
            // Any exception while reading the coupon is logged and ends generation before any code
            // is made.
            OrgCouponEntity orgCoupon = get(couponId);
            // Creates limitCount codes, or 10000 when no limit is set; with a limit of 50 the loop
            // runs 50 times. Existing codes are not counted, so a second call adds a full new
            // batch. A failed insert only makes that one addCouponCode call return null, and the
            // loop goes on.
            int maxCount = 10000;
            if (orgCoupon.getLimitCount() != null)
            {
                maxCount = orgCoupon.getLimitCount();
            }
            // Each code is a fresh UUID followed by the coupon id.
            for (int i = 0; i < maxCount; i++)
            {
                String code = IdGen.uuid() + couponId;
                addCouponCode(couponId, code);
            }

        } catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }

    }

    @Override
    public long delCouponCodeByCoupon(Long couponId)
    {
        // Removes every code of the coupon, given or free, and returns the count. This method has
        // no try/catch, so a database error reaches the caller.
        if (couponId == null)
        {
            return 0;
        }
        return _couponCodeLinkDao.deleteWhere(CouponCodeLinkEntity.class, Wheres.where().equal("couponId", couponId));
    }

    @Override
    public boolean delCouponCode(Long couponId, String code)
    {
        if (couponId == null || StringUtils.isEmpty(code))
        {
            return false;
        }
        try
        {
            // The isGive 0 condition keeps any handed-out code from being deleted here. false
            // covers a missing code, a given code and a logged database error alike.
            Wheres wheres = Wheres.where().equal("couponId", couponId).equal("code", code).equal("isGive", 0);
            long nid = _couponCodeLinkDao.deleteWhere(CouponCodeLinkEntity.class, wheres);
            if (nid <= 0)
            {
                return false;
            }
            return true;
        } catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        return false;
    }

}
