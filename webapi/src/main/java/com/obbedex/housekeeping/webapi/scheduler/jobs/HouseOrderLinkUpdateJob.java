/*
 * Quartz job that, on each run, refreshes the worker-order link records for service orders booked
 * during the previous day. It works out that day's time bounds, lists all corps, and for each corp
 * pages through that corp's orders by ascending id in pages of 1000, calling
 * updateOrderInfoByServiceOrder with each order's code. After each corp, both the link cache and
 * the order cache are cleared. A failure inside one corp is logged and does not stop the other
 * corps; a failure while listing corps ends the run.
 */
package com.obbedex.housekeeping.webapi.scheduler.jobs;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseOrderLinkUpdateJob implements Job {

    private static final Logger logger = LoggerFactory.getLogger(HouseOrderLinkUpdateJob.class);

    @Inject
    IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;

    @Inject
    protected IHouseServiceOrderLogic _houseWorkerOrderLogic ;
    @Inject
    ICorpInfoLogic _corpLogic;

    @Override
    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        updateHouseWorkerLinker();
    }


    public void updateHouseWorkerLinker() {
        try{
            // An instant 24 hours before now; TimeUtils turns it into the day bounds used to
            // filter on bookTime.
            Long yesterDay = System.currentTimeMillis()-TimeUnit.DAYS.toMillis(1);
            long minTime= TimeUtils.getBeginOfDay(yesterDay);
            long maxTime = TimeUtils.getTodayEnd(yesterDay);

            List<CorpInfoEntity> corpList = _corpLogic.getCorpList();
            for(CorpInfoEntity info : corpList){
                updateHouseWorkerLinker(info.getId(), minTime, maxTime);
            }


        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }


    }

    private void updateHouseWorkerLinker(Long corpId,long minTime,long maxTime){
        try{
            Integer pageSize = 1000;
            Integer pageNum = 0;

            // The gt and lt bounds are strict, so orders booked exactly at minTime or maxTime are
            // left out. Ordering by id keeps page contents stable from one query to the next.
            Wheres wheres = Wheres.where().equal("corpId", corpId)
                    .gt("bookTime",minTime)
                    .lt("bookTime",maxTime)
                    .orderAsc("id");
            // Counts pages fetched, one per pass of the loop.
            int ncount = 0;
            while(true){


                // pageNum starts at 0 and is incremented after each use, so pages 0, 1, 2 and so
                // on are read in turn.
                List<HouseServiceOrderEntity> lists = this._houseWorkerOrderLogic.findWhere(
                        HouseServiceOrderEntity.class,
                        wheres,
                        pageNum++,
                        pageSize
                );
                if(lists==null||lists.isEmpty()){
                    break;
                }

                for(HouseServiceOrderEntity serviceOrder:lists){
                    _orderHouseWorkerLinkLogic.updateOrderInfoByServiceOrder(corpId, serviceOrder.getCode());
                }

                ncount++;
                // A short page is taken as the last, which saves one empty query. For example,
                // 2,300 orders give pages of 1000, 1000 and 300, and the loop stops after the
                // third.
                if(lists.size()<pageSize){
                    break;
                }
            }

            // Runs once per corp, after all its pages are processed, so cached link and order data
            // are reloaded on the next read.
            this._orderHouseWorkerLinkLogic.delAllCache();
            this._houseWorkerOrderLogic.delAllCache();


            logger.info("updateHouseWorkerLinker 总订单数量:{}", ncount);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
    }
}
