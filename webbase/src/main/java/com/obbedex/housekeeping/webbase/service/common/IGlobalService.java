/*
 * Declares application-wide operations: lifecycle, keyed lock objects, file upload, order code
 * generation, generic entity access, cache cleanup, WeChat template messages and red packets, and
 * booking schedule bookkeeping for service orders. The interface gives only signatures.
 */
package com.obbedex.housekeeping.webbase.service.common;

import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.webbase.module.order.vo.ScheduleBookInfoVO;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

public interface IGlobalService {
    //初始化
    void init() throws Exception;
    //停止
    void stop();
    //获取锁
    public Object getLockObj(String key);

    /**上传文件**/
    String uploadFileFile(byte[] fileData) throws Exception;

    /**获取唯一订单Code**/
    String genOrderCode();

    /**
     * The entity methods name the entity type by string and exchange entity data as JSON strings;
     * update and delete report success as a boolean, while add and the getters return strings.
     */
    boolean updateEntity(String entityName, String json);

    boolean delEntity(String entityName, long id);

    String addEntity(String entityName, String json);

    String getEntity(long id, String entityName);

    String getEntityByIndex(String indexName, String indexValue, String entityName);

    void cleanCache(IEntity entity);

    void sendWechatTipMsg(WechatTipMsgTypeEnum orderCloseServiceOrder, String openid, String sessionId, WechatTemplateMsg wechatMsg);

    /**
     * Booking and cancelling take a date as a Long and the booked users as one string, and
     * resetBookScheduleInfo and getBookScheduleInfoList work from that same date plus a staff
     * number.
     */
    void onBooked4ServiceOrder(Long bookDate, String bookUserStr);

    void onCancelBook4ServiceOrder(Long bookDate,String bookUserStr, Long cancelBy);

    void resetBookScheduleInfo(Long bookDate, Integer staff);

    List<ScheduleBookInfoVO> getBookScheduleInfoList(Long bookDate,Integer staff, Long shopId);

    boolean giveUserWechatRedPk(String openid
            ,String mch_id,String appid, String sendName, Double totalAmount, String actName
            , String wishing, String remark, String ip);
}
