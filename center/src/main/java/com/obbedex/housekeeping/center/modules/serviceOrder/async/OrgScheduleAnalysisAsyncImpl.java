/*
 * Background task that runs the booking logic's schedule analysis for one shop and one day. The
 * shop, day and logic instance are fixed at construction. doIo simply delegates to that analysis.
 */
package com.obbedex.housekeeping.center.modules.serviceOrder.async;

import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.center.modules.serviceOrder.IBook4CenterLogic;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgScheduleAnalysisAsyncImpl extends AbstractBindTaskOper {
    private static final Logger logger = LoggerFactory.getLogger(OrgScheduleAnalysisAsyncImpl.class);

    ShopInfoEntity shop;
    Long dayTime;
    IBook4CenterLogic _bookLogic;

    public OrgScheduleAnalysisAsyncImpl(ShopInfoEntity shop, Long dayTime, IBook4CenterLogic _bookLogic) {
        this.shop = shop;
        this.dayTime = dayTime;
        this._bookLogic = _bookLogic;
    }

    @Override
    public String getBindTaskID() {
        // Concatenates shop id, the org type from OrgTypeEnum.getType and the start of the day,
        // with no separator. Two tasks for the same shop, type and calendar day therefore get the
        // same key, whatever time within the day was passed.
        return "" + shop.getId() + OrgTypeEnum.getType(shop)+TimeUtils.getBeginOfDay(dayTime);
    }

    @Override
    public int doIo() {
        // Any exception from the analysis is logged and swallowed, and 0 is returned either way,
        // so the result never shows whether the analysis succeeded.
        try {
            scheduleAnalysis();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }

    void scheduleAnalysis() {
        _bookLogic.analysisScheduleJobInfo(shop,dayTime);
    }

}
