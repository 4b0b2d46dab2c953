/*
 * Holds SMS text templates. The verification template takes two %s arguments for String.format,
 * the code and then the minutes, while the order comment template uses MessageFormat indexes; main
 * prints a sample of each.
 */
package com.obbedex.housekeeping.commonservice.module.sms.templ;

import java.text.MessageFormat;

public class SMSSendTempleConstant {
	public  static final String SMS_VERIFY_CODE = "您的验证码为：%s，为保证账户安全，请勿向任何人提供验证码。请于%s分钟内填写。如非本人操作，请忽略本短信。";
	
	//{0}：服务名称
	//{1}：评价链接
	//{2}：微信公众号
	//{3}: 预约服务链接
	public static final String SMS_SERVICE_ORDER_COMMENT="您的服务{0}已经完成，请点击{1}评价。欢迎关注微信公众号{2}预约服务.了解更多，请点击{3}";
	
	public static void main(String[] args) {
		System.out.println(String.format(SMS_VERIFY_CODE, "888","5"));
		
		
		String sms2=MessageFormat.format(SMS_SERVICE_ORDER_COMMENT, "dd","dd","dd","ddd");
		System.out.println(sms2);
		
		
	}
	

}
