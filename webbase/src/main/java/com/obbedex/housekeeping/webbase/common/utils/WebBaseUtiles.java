/*
 * Computes a worker's base pay for a service order and the extra or reduced income that comes from
 * the customer's comment score, the service distance and the job's skill rate. Every income method
 * first calls computeOrderMoney and returns 0 when that base is below 1, so each result is a share
 * of the same base. computeOrderMoney also changes the shared static
 * HomeKeepingUtils.work_output_rate, which every later call then reads.
 */
package com.obbedex.housekeeping.webbase.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl.HouseWorkerCategoryConfigLogicImpl;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebBaseUtiles {

    protected static final Logger logger = LoggerFactory.getLogger(WebBaseUtiles.class);


    /**
     * 计算家政保姆工资
     * @param serviceOrder
     * @return
     */
    public static long computeOrderMoney(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder, String workerCategory){
        // Any missing order, payment or ratio gives a base of 0, so each income method that
        // depends on it also returns 0.
        if(serviceOrder==null || workerOrder==null){
            return 0L;
        }
        if(serviceOrder.getPayment()==null){
            return 0L;
        }
        if(serviceOrder.getCommissionRatio()==null || workerOrder.getDividedRatio()==null){
            return 0L;
        }

        long payment = serviceOrder.getPayment();

        //2.自2019-07-01起，产出比例设为80%
        try {
            long timeNow = System.currentTimeMillis();
            // If parsing the start time throws, the exception is ignored and the current
            // work_output_rate is used unchanged.
            long startTime = TimeUtils.getYMDHMTime("2019-07-01 00:00:1");

            if (timeNow > startTime) {
                // This writes a shared static field, so the new rate stays in effect for every
                // later caller, not just this call.
                HomeKeepingUtils.work_output_rate = 80;
            }
        } catch (Exception e) {
            //不处理，按照默认
        }
        // The rate is a percent, and integer division truncates: a payment of 10000 at rate 80
        // gives 8000.
        long outputPayment = payment * HomeKeepingUtils.work_output_rate;
        outputPayment /= 100L;

        //3.查看家政工种中提成异常的加成
        HouseWorkerCategoryConfigEntity configEntity = HouseWorkerCategoryConfigLogicImpl.getConfigFromCache(workerOrder.getCorpId(), workerCategory);
        // The category increase rate is a percent of the output and applies only when above 0, so
        // 8000 at a rate of 110 becomes 8800.
        if(configEntity!=null && configEntity.getIncreaseRate()!=null && configEntity.getIncreaseRate()>0){
            outputPayment = outputPayment * configEntity.getIncreaseRate();
            outputPayment /= 100;
        }

        //4.计算员工工资：产出 * 佣金比例 * 分成比例
        outputPayment = outputPayment * serviceOrder.getCommissionRatio() * workerOrder.getDividedRatio();
        // Both ratios are multiplied in before the single divide: 8800 * 500 * 800 / 1000000 gives
        // 3520.
        outputPayment /= 1000000L;

        return outputPayment;

    }

    //计算评价分所对应的收入
    public static long computeHouswWorkerIncomeByComment(HouseServiceOrderEntity serviceOrderEntity, HouseWorkerOrderLinkEntity workerOrder, Integer commentScore, String workerCategory){
        if(commentScore==null){
            return 0L;
        }
        // Scores of 0 or below return 0 before any pay is computed.
        if(commentScore<1){
            return 0L;
        }

        long money = computeOrderMoney(serviceOrderEntity, workerOrder, workerCategory);
        if(money < 1L){
            return 0L;
        }

        //5分好评，增加8%
        if(commentScore==5){
           // With a base of 3520, a score of 5 adds 281, a score of 3 subtracts 176 (division
           // truncates toward zero), and scores of 1 or 2 subtract the whole 3520; a score of 4 or
           // above 5 reaches the final return 0.
           return money * 8* 1 / 100;
        }

        //3分基本能接受，减少5%
        if(commentScore==3){
            return money * (-5) * 1 / 100;
        }

        //3分以下，很不好，扣除 100%
        if(commentScore<3){
            return money * (-100) * 1 / 100;
        }

        return 0L;
    }

    //计算评价所对应的收入
    public static long computeHouswWorkerIncomeByComment(HouseServiceOrderEntity serviceOrderEntity, HouseWorkerOrderLinkEntity workerOrder, OrderCommentLogEntity commentLog, String workerCategory){
        if(commentLog==null || commentLog.getScore()==null){
            return 0L;
        }

        // The base is computed here only to stop early, and the delegated overload computes it
        // again.
        long money = computeOrderMoney(serviceOrderEntity, workerOrder, workerCategory);
        if(money < 1L){
            return 0L;
        }

        return computeHouswWorkerIncomeByComment(serviceOrderEntity, workerOrder, commentLog.getScore(), workerCategory);
    }


    //计算订单距离所对应的收入，距离超过2公里后每多1公里增加1个百分点，最多10个百分点
    public static long computeHouswWorkerIncomeByDistance(HouseServiceOrderEntity serviceOrderEntity, HouseWorkerOrderLinkEntity workerOrder, String workerCategory){

        // This runs before workerOrder is read below, so a null workerOrder has already returned
        // 0.
        long money = computeOrderMoney(serviceOrderEntity, workerOrder, workerCategory);
        if(money < 1L){
            return 0L;
        }

        if(workerOrder.getServiceCustomerDistance()==null){
            return 0L;
        }
        if(workerOrder.getServiceCustomerDistance()<=2000){
            return 0L;
        }

        // Each full 1000 beyond 2000 adds one percent: 5500 gives level 3, and anything up to 2999
        // gives level 0 and so 0.
        long level = (workerOrder.getServiceCustomerDistance()-2000) / 1000;
        if(level>10L){
            level = 10L;
        }

        return money * level / 100L;
    }

    //计算接单技能所对应的收入加成
    public static long computeHouswWorkerIncomeByJobSkills(HouseServiceOrderEntity serviceOrderEntity, HouseWorkerOrderLinkEntity workerOrder, MyJobInfoEntity jobInfo, String workerCategory){
        if(jobInfo==null || jobInfo.getMaxFloatingRate4ServiceOrder()==null){
            return 0L;
        }

        long money = computeOrderMoney(serviceOrderEntity, workerOrder, workerCategory);
        if(money < 1L){
            return 0L;
        }

        // A rate above 50 is logged and gives 0; lower rates are a percent of the base.
        if(jobInfo.getMaxFloatingRate4ServiceOrder()>50){
            logger.error("{} 技能上否太大了", JSONObject.toJSONString(jobInfo));
            return 0L;
        }

        return money * jobInfo.getMaxFloatingRate4ServiceOrder() / 100L;
    }
}
