package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo.BookTimeSetting4EshopOrder;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo.BookTimeSettingVO;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.TimePeriodEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订单设置预约时间
 */
@NettyController
@Path("/wechateshop/org/eshopOrder4bookTime")
@Produces(MediaType.APPLICATION_JSON)
public class ElectricalOrder4BookController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(ElectricalOrder4BookController.class);


    @Inject
    IWechatEshopLogic _wechatEshopLogic;

    @Inject
    IOrgElectricalOrderService _eshopOrderService;

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IOrgHolidaysService _holidaysService;

    /**
     * 微信客户订单预约时间 - 不需要支付设置即可预约
     */
    @Path("/setBookTime")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse bookOrder(@HeaderParam("Authorization") String token, @Context HttpRequest request, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);

            logger.info("setBookTime-dataJson: {}", dataJson);
            BookTimeSetting4EshopOrder bookOrderVO = JSONUtil.json2Obj(dataJson, BookTimeSetting4EshopOrder.class);
            List<BookTimeSettingVO> settingVOList = bookOrderVO.getScheduling();
            if (settingVOList == null || settingVOList.isEmpty()) {
                return msg;
            }

            OrgElectricalOrderEntity eshopOrder = this._eshopOrderService.getOrderByCode(orgUser.getCorpId(), bookOrderVO.getEcode());
            if (eshopOrder == null || !Long.valueOf(orgUser.getId()).equals(eshopOrder.getCustomerId())
                    || !Integer.valueOf(UserTypeEnum.wechatUser4Org.getIndex()).equals(eshopOrder.getCustomerType())) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            for (BookTimeSettingVO settingVO : settingVOList) {
                if (StringUtils.isEmpty(settingVO.getSchedulingType()) || settingVO.getGoodsId() == null || settingVO.getGoodsType() == null) {
                    continue;
                }
                List<HouseServiceOrderEntity> lists = _houseServiceOrderService.getOrderListByEshopCode(eshopOrder.getCorpId(), eshopOrder.getCode(),
                        settingVO.getGoodsId(), settingVO.getGoodsType());
                if (lists == null || lists.isEmpty()) {
                    continue;
                }
                //先计算初始时间
                Long baseBookTime = System.currentTimeMillis();
                Long bookTime0 = addjustBookTime(lists.get(0), settingVO, baseBookTime);
                if (bookTime0 < (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))) {
                    // 距当前不足一天，顺延到下一周期
                    baseBookTime = getNextBookTime(settingVO, bookTime0);
                }

                for (HouseServiceOrderEntity orderEntity : lists) {
                    if (baseBookTime == null || baseBookTime < 1) {
                        logger.warn("订单:{} 无法设置预约时间", orderEntity.getCode());
                        break;
                    }
                    Long bookTime = addjustBookTime(orderEntity, settingVO, baseBookTime);
                    if (bookTime == null) {
                        logger.error("设置服务订单时间错误;服务订单:{},设置配置:{}", orderEntity.getCode(), JSONObject.toJSONString(settingVO));
                        break;
                    }
                    if (bookTime < 1000) {
                        baseBookTime = getNextBookTime(settingVO, baseBookTime);
                        logger.warn("订单:{} 计算下一次预约时间:{}", orderEntity.getCode(), HomeKeepingUtils.formatYMDTime(baseBookTime));
                        continue;
                    }

                    HouseServiceOrderEntity updateOrder = HomeKeepingUtils.cloneEntityOnlyId(orderEntity);
                    updateOrder.setBookTime(bookTime);
                    updateOrder.setBookSureTime(System.currentTimeMillis());
                    updateOrder.setBookFrom(PlatformTypeEnum.wechat.getIndex());
                    _houseServiceOrderService.updateToDb(updateOrder);
                    baseBookTime = getNextBookTime(settingVO, bookTime);
                    logger.info("订单:{} 已经设定预约时间:{}", orderEntity.getCode(), TimeUtils.formatYMDHMTime(bookTime));
                }
            }
            //记录操作日志
            _doLogService.addDoLog(orgUser, userIp, AppLogReasons.electricalOrderDoLog.setBookTime, new Object[]{eshopOrder.getCode(), dataJson});
        } catch (Exception e) {
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

    /**
     * 根据上次预约时间，计算下一次预约时间
     *
     * @param settingVO
     * @param baseTime
     * @return
     */
    Long getNextBookTime(BookTimeSettingVO settingVO, Long baseTime) {
        if (settingVO == null) {
            return null;
        }

        if (baseTime == null || baseTime < 1000) {
            return null;
        }

        try {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(baseTime);
            if (settingVO.getSchedulingType().equalsIgnoreCase("week")) {
                HomeKeepingUtils.PeriodTimeZone pzone = HomeKeepingUtils.getPeriodTime(TimePeriodEnum.week.getIndex(), settingVO.getSchedulingValue());
                int weekOfyear = startCalendar.get(Calendar.WEEK_OF_YEAR) + 1;
                long daytime = HomeKeepingUtils.getBeginOfWeekDay(baseTime, weekOfyear, pzone.week);
                return daytime;
            } else if (settingVO.getSchedulingType().equalsIgnoreCase("month")) {
                HomeKeepingUtils.PeriodTimeZone pzone = HomeKeepingUtils.getPeriodTime(TimePeriodEnum.month.getIndex(), settingVO.getSchedulingValue());
                int startMonth = startCalendar.get(Calendar.MONTH) + 2;
                long daytime = HomeKeepingUtils.getBeginOfMonthDay(baseTime, startMonth, pzone.dayOfmonth);
                daytime += pzone.dayTime;
                return daytime;
            } else {
                return 0L;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 调整预约时间
     *
     * @param orderEntity
     * @param settingVO
     * @param baseBookTime
     * @return
     */
    Long addjustBookTime(HouseServiceOrderEntity orderEntity, BookTimeSettingVO settingVO, Long baseBookTime) {
        if (orderEntity == null) {
            return null;
        }
        if (settingVO == null) {
            return null;
        }

        if (baseBookTime == null || baseBookTime < 1000) {
            return null;
        }

        if (orderEntity.getBookTime() != null && orderEntity.getBookTime() > 10000) {
            return 0l;
        }

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(baseBookTime);
        try {
            Long bookTime = null;
            if (settingVO.getSchedulingType().equalsIgnoreCase("week")) {
                HomeKeepingUtils.PeriodTimeZone pzone = HomeKeepingUtils.getPeriodTime(TimePeriodEnum.week.getIndex(), settingVO.getSchedulingValue());
                int weekOfyear = startCalendar.get(Calendar.WEEK_OF_YEAR) + 1;
                long daytime ;
                // 遇到节假日则顺延到下一周
                do {
                    daytime = HomeKeepingUtils.getBeginOfWeekDay(baseBookTime, weekOfyear, pzone.week);
                    weekOfyear++;
                } while (!isCanBook4Settings(orderEntity.getOrgId(), orderEntity.getOrgType(), daytime));
                bookTime = daytime;

            }
            if (settingVO.getSchedulingType().equalsIgnoreCase("month")) {
                HomeKeepingUtils.PeriodTimeZone pzone = HomeKeepingUtils.getPeriodTime(TimePeriodEnum.month.getIndex(), settingVO.getSchedulingValue());
                int startMonth = startCalendar.get(Calendar.MONTH) + 1;
                long daytime;
                // 遇到节假日则顺延到下一月
                do {
                    daytime = HomeKeepingUtils.getBeginOfMonthDay(baseBookTime, startMonth, pzone.dayOfmonth);
                    daytime += pzone.dayTime;
                    startMonth++;
                } while (!isCanBook4Settings(orderEntity.getOrgId(), orderEntity.getOrgType(), daytime));

                bookTime = daytime;
            }
            return bookTime;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 是否可以设定改日期预约
     * @param orgId
     * @param orgType
     * @param bookTime
     * @return
     */
    boolean isCanBook4Settings(Long orgId, Integer orgType, Long bookTime) {
        if (bookTime == null || bookTime < 1000) {
            return false;
        }
        if (orgId == null || orgType == null) {
            return false;
        }
        try {
            OrgHolidaysEntity holidaysEntity = _holidaysService.getholidays(orgId, orgType, bookTime);
            if (holidaysEntity == null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }

}
