/*
 * Asynchronous task run after a service order's progress changes. doIo first runs the order step,
 * which records the change, reloads the order, fires the finished event on a transition into
 * finished, then sends the comment WeChat message. Afterwards it hands the order to the contract
 * logic. Each step catches and logs its own exceptions, so the contract step still runs if the
 * order step fails, and doIo always returns 0.
 */
package com.obbedex.housekeeping.apps.logic.async;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.service.event.OrderEventConst;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务订单状态 改变 异步处理
 */
public class OrderStateChangeAsyncImpl extends AbstractBindTaskOper {

    private static final Logger logger = LoggerFactory.getLogger(OrderStateChangeAsyncImpl.class);

    /**
     * Snapshot taken before the change; its progress is compared with the reloaded order to detect
     * a new finish.
     */
    private HouseServiceOrderEntity _serviceOrder;

    private IContractAppLogic _contractLogic;

    private IGlobalService _globalService;

    /**
     * Also set by the constructor, so instances built with new get it from the caller.
     */
    @Inject
    IOrderAppLogic _orderLogic;

    public OrderStateChangeAsyncImpl(HouseServiceOrderEntity serviceOrder, IOrderAppLogic orderLogic, IContractAppLogic contractLogic, IGlobalService globalService) {
        this._serviceOrder = serviceOrder;
        this._globalService = globalService;
        this._contractLogic = contractLogic;
        this._orderLogic = orderLogic;
    }

    /**
     * 任务ID    此ID相同的任务将按照 添加顺序进行执行
     *
     * @return
     */
    @Override
    public String getBindTaskID() {
        return this._serviceOrder.getCode();
    }

    @Override
    public int doIo() {

        //进度处理
        orderProcess();

        //合同节点处理
        contractProcess();

        logger.info("订单状态改变,订单号:{}", _serviceOrder.getCode());

        return 0;
    }

    /**
     * 合同节点处理
     */
    private void contractProcess() {
        try {
            _contractLogic.orderProgressChanged(_serviceOrder);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * 订单流程
     */
    private void orderProcess() {
        try {
            _orderLogic.getOrderService().orderProgressChanged(_serviceOrder);
            // The order as it stood before this change is not finished and now is: fire the order-finished event.
            HouseServiceOrderEntity changed = (HouseServiceOrderEntity) _orderLogic.getOrderService().getOrder(_serviceOrder.getId(), OrderTypeEnum.service.getIndex());
            // The boxed equals also handles a null old progress. For example, old sured and
            // reloaded finished fires, while old finished does not, so the event fires once per
            // transition.
            if (!Integer.valueOf(Order4ProgressEnum.finished.getIndex()).equals(_serviceOrder.getOrderProgress()) && changed.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
                _globalService.fire(OrderEventConst.finished, true, new OrderEventBean(_serviceOrder.getId(), OrderTypeEnum.service.getIndex()));
            }

            // Skipped if the reload or fire above throws.
            _orderLogic.sendCommentWechatMsg(_serviceOrder);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
}
