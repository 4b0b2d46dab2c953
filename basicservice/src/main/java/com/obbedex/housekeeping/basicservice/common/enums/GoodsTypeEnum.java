/*
 * Kinds of goods sold, indexed 0 to 7 from service products to cash. Index lookup goes through the
 * shared utility, and a classifier maps goods entity instances to an index. The classifier
 * recognizes four entity classes and reports anything else, including null, as -1, which no
 * constant uses.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum GoodsTypeEnum implements IndexedEnum {

	service(0, "服务产品"),
	orgProduct(1, "普通商品"),
	coupon(2, "优惠券"),
	ticket(3, "电子票"),
	giftbag(4, "礼包/套餐"),
	points(5, "积分"),
	memberCard(6, "会员卡"),
	money(7,"现金人命币"), ;

	private Integer index;
	private String desc;
	private static final List<GoodsTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private GoodsTypeEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	// 通过Index返回具体Enum
	public static GoodsTypeEnum valueOf(Integer index) {
		if (index == null) {
			return null;
		}
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

	/**
	 * Checks run in order and the first instanceof match wins, e.g. an OrgProductEntity gives 1.
	 * ticket, points, memberCard and money are never produced here.
	 */
	public static int getGoodsType(GoodsInfoEntity goodsInfo) {
		if (goodsInfo == null) {
			return -1;
		}
		// This initial 0 is always overwritten or bypassed, since the final else returns -1
		// directly.
		int goodsType = 0;
		if (goodsInfo instanceof OrgPdServiceEntity) {
			goodsType = service.getIndex();
		} else if (goodsInfo instanceof OrgProductEntity) {
			goodsType = orgProduct.getIndex();
		} else if (goodsInfo instanceof OrgCouponEntity) {
			goodsType = coupon.getIndex();
		}else if (goodsInfo instanceof GiftbagProductInfoEntity) {
			goodsType = giftbag.getIndex();
		} else {
			return -1;
		}
		return goodsType;
	}

	@Override
	public int getIndex() {
		return index;
	}
}
