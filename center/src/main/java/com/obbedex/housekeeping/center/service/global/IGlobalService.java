package com.obbedex.housekeeping.center.service.global;

/**
 * Global entry point: entity CRUD by class name with JSON payloads, id generation, WeChat
 * messaging and points.
 */
public interface IGlobalService {

    /**
     * init
     * @throws Exception
     */
    public void init() throws Exception;

    /**
     * stop
     */
    public void stop();

    /**
     * 生产ID
     * @return
     */
    public String genOrderCode();

    /**
     * 更新实体
     * @param className
     * @param entityJson
     * @return
     */
    public boolean updateEntity(String className, String entityJson);

    /**
     * 删除实体
     * @param className
     * @param id
     * @return
     */
    public boolean delEntity(String className, long id);

    /**
     * 增加实体
     * @param className
     * @param entityJson
     * @return
     */
    public String addEntity(String className, String entityJson);

    /**
     * 获取实体
     * @param id
     * @param className
     * @return
     */
    public String getEntity(long id, String className);

    /**
     * 根据索引获取实体
     * @param subkey
     * @param className
     * @param entityJson
     * @return
     */
    public String getEntityByIndex(String subkey, String className, String entityJson);
    /**
     * 刷新缓存
     *
     * @param className
     * @param entityJson
     */
    public void cleanCache(String className, String entityJson);

    /**
     * 发送微信模版消息
     * @param weixinid
     * @param openid
     * @param msgJson
     * @return
     */
    public boolean sendWechatTemplateMsg(String weixinid, String openid, String msgJson);
    /**
     * 创建公众号菜单
     * @param weixinid
     * @return
     */
    boolean createWechatMenu(String weixinid);
    /**
     * 增加用户积分
     *
     * @param userId
     * @param userType
     * @param points
     */
    public void userPointsEvent(long userId, int userType, String eventName, int points);

    /**
     * 赠送微信红包
     * @param userOpenId
     * @param sendName
     * @param money
     * @param wishing
     */
    public boolean giveUserWechatRedPk(String wechatAppId, String userOpenId, String tradeNo, String sendName, Double money, String wishing,
                                   String clientIp, String actName, String remark);
}
