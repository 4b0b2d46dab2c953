package com.obbedex.housekeeping.commonservice.module.sms;

import com.alibaba.fastjson.JSONObject;

/**
 * 第三方及SMTP短信,短信验证码接口
 *
 */
public interface ISMS {
    /**
     * 短信服务名称——默认短信SMTP发送方式
     */
    String SMS_DEFAULT = "default_sms";
    /**
     * 短信服务名称——淘宝
     */
    String SMS_TAOBAO = "taobao";
    /**
     * 短信服务名称——腾讯
     */
    String SMS_QQ = "qq";

    /**
     * 发送短信
     *
     * @param phone   手机号码
     * @param type    第三方短信接口使用类型，NULL-走默认smtp客户端
     * @param message 信息内容
     * @return true-发送成功 false-发送失败
     */
    boolean sendMsg(String phone, String type, JSONObject message) throws Exception;

    /**
     * 发送验证码
     *
     * @param phone      手机号码
     * @param valideCode 随机库类型
     * @return 随机验证码
     */
    String sendVerificationCode(String phone, int valideCode);

    /**
     * 短信验证
     *
     * @param mobile      手机号码
     * @param verifyCodes 验证码
     * @return
     */
    boolean smsValidate(String mobile, String verifyCodes);
}
