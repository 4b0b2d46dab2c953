/*
 * Looks up one activity entity by id and picks the data logic by type. The buy-give index goes to
 * the injected buy-give logic, the full-give index goes to the full-give logic, and every other
 * path returns null.
 */
package com.obbedex.housekeeping.webapi.module.activity.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBuyGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.logic.IFullGiveActivityDBLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class Activity4MgrLogicImpl {
    protected static final Logger logger = LoggerFactory.getLogger(Activity4MgrLogicImpl.class);

    @Inject
    IBuyGiveActivityDBLogic _buyGiveActivityLogic;

    @Inject
    IFullGiveActivityDBLogic _fullGiveActivityLogic;

    /**
     * 根据活动ID和活动类型，获得活动实体
     */
    public ActivityInfoEntity getActivityInfo(Long activityId, Integer activityType){
        // A null id or a null type returns null before either data logic is called.
        if (activityId == null ||activityType == null){
            return null;
        }
        try {
            if (activityType.intValue() == ActivityTypeEnum.buygive.getIndex()){
                return _buyGiveActivityLogic.get(activityId);
            } else if (activityType.intValue() == ActivityTypeEnum.fullgive.getIndex()){
                return _fullGiveActivityLogic.get(activityId);
            }
        } catch (Exception e){
            // Any exception from a lookup is logged and swallowed, so the caller gets null here
            // just as it does for an unknown type.
            logger.error(e.getMessage(),e);
        }
        // Reached for any type other than the two indexes, and after a logged exception.
        return null;
    }
}
