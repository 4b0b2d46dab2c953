/*
 * MyBatis mapper for ShopInfoEntity rows; it declares nothing of its own and takes every operation
 * from EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.org.shop.mappers;

import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IShopMapper extends EntityMapper<ShopInfoEntity> {

}
