/*
 * Reads shops through the injected mapper by code, by org plus name, and as a filtered and sorted
 * page per org. The code and name lookups pass filter entities to the inherited find, while the
 * per-org page passes a Wheres condition straight to the mapper.
 */
package com.obbedex.housekeeping.webbase.module.org.shop.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.mappers.IShopMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopLogicImpl extends MapperDao<ShopInfoEntity> implements IShopLogic {
  protected static final Logger logger = LoggerFactory.getLogger(ShopLogicImpl.class);
  
  @Inject
  IShopMapper _shopMapper;
  
  @Inject
  ZerocCenterRPCClient _zerocCenterClient;
  
  @Inject
  public ShopLogicImpl(IShopMapper shopMapper) {
    super(shopMapper, ShopInfoEntity.class);
  }
  
  ShopInfoEntity getShopByCode(String shopCode){
    if (StringUtils.isEmpty(shopCode)) {
      return null;
    }
    
    ShopInfoEntity param = new ShopInfoEntity();
    param.setCode(shopCode);
    
    // Unlike getByName, there is no uniqueness check here: when several shops share a code, the
    // first row returned by find is used.
    List<ShopInfoEntity> shopList = this.find(param, null, 0, 3);
    if (shopList == null || shopList.size() < 1) {
      return null;
    }
    return shopList.get(0);
  }

  @Override
  public ShopInfoEntity getByName(Long orgId, Integer orgType, String name) {
    if (StringUtils.isEmpty(name) || orgId == null || orgType == null) {
      return null;
    }
    ShopInfoEntity param = new ShopInfoEntity();
    param.setOrgId(orgId);
    param.setOrgType(orgType);
    param.setName(name);
    // Three rows are read so that duplicates are detected: two or more matches make checkArgument
    // throw instead of returning one.
    List<ShopInfoEntity> shopList = find(param, null, 0, 3);
    if(shopList == null || shopList.size() < 1 ){
			return null;
		}
		Preconditions.checkArgument(shopList.size()<2);
		return shopList.get(0);
  }
      
  @Override
  public List<ShopInfoEntity> getShopsByCorp(long orgId, int orgType, Integer pageNum, Integer pageSize){
    // Only shops with nstatus 0 for the given org id and org type match, highest id first; pageNum
    // and pageSize go to the mapper unchanged.
    Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType)
        .equal("nstatus", 0).orderDesc("id");      
    List<ShopInfoEntity> shopList = _shopMapper.getWhereEntityList(ShopInfoEntity.class, where, pageNum, pageSize);
    // An empty page comes back as null rather than as an empty list, so callers must check for
    // null.
    if(shopList == null || shopList.size() < 1 ){
        return null;
    }
    return shopList;
  }
  
}
