package com.obbedex.housekeeping.webbase.module.org.corp.logic;

import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.Collection;
import java.util.List;

/**
 * Corp-level lookups. Shop queries here match shops whose org type is corp and whose org id is the
 * corp id; name lookups expect at most one match.
 */
public abstract interface ICorpInfoLogic
  extends IEntityLogic<CorpInfoEntity>
{
  /**
   * 获取所有分店列表
   * @param corpId
   * @param lstShop 
   * @return
   */
  public abstract Collection<ShopInfoEntity> getShops(long corpId, List<Long> lstShop);
  
  /**
   * 获取集团下的所有店铺id
   * @param corpId
   * @return
   */
  public abstract List<Long> getShopIds(long corpId);
  
  /**
   * 获取集团下的所有店铺
   * @param corpId
   * @return
   */
  public abstract List<ShopInfoEntity> getShops(long corpId);
  
  /**
   * 根据名字获取集团公司
   * @param name
   * @return
   */
  public abstract CorpInfoEntity getByName(String name);
  
  /**
   * 线上集团全部数据
   *
   * @return
   */
  public abstract List<CorpInfoEntity> getCorpList();
}
