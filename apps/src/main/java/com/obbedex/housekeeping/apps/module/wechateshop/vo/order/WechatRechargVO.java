package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

/**
 * A wallet recharge request: the recharge activity chosen.
 */
public class WechatRechargVO {
	/**
	 * Id of the recharge activity chosen; null when the request leaves it out.
	 */
	private Long rechargId;

	public Long getRechargId() {
		return rechargId;
	}

	public void setRechargId(Long rechargId) {
		this.rechargId = rechargId;
	}
}
