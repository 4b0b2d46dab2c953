/*
 * Stores links that place a goods item in a group, keyed by group id, goods id and goods type,
 * through the injected IGroupGoodsLinkMapper. The public addGroupGoods turns a group and a goods
 * item into that key and hands it to the private overload, which replaces any existing row and
 * then asks GlobalServiceImpl to clean caches. changeGroupGoodsSort reuses getGroupGoods to find
 * the row it updates. delCache works on its own, removing Redis keys through a client chosen by
 * cacheServiceName.
 */
package com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IGroupGoodsLinkLogic;
import com.obbedex.housekeeping.webbase.module.eshop.group.mapper.IGroupGoodsLinkMapper;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupGoodsLinkLogicImpl extends MapperDao<GroupGoodsLinkEntity> implements IGroupGoodsLinkLogic {

	protected final static Logger logger = LoggerFactory.getLogger(GroupGoodsLinkLogicImpl.class);
	
	@Inject
	IGroupGoodsLinkMapper _daoMapper;
	
	@Inject
	GlobalServiceImpl _globalService;
	
	@Inject @ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	/**
	 * Looks up the Redis client on every call from the injected named-resource service, using
	 * cacheServiceName to pick it.
	 */
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public GroupGoodsLinkLogicImpl(IGroupGoodsLinkMapper mapper) {
		super(mapper, GroupGoodsLinkEntity.class);
	}

	@Override
	public void delCache() {
		try {
			IRedis redis = getCacheClient();
			// Matches every key containing org_group_goods_link; a failure in the lookup or in any
			// delete is logged and ends the loop, leaving the remaining keys in place.
			Set<String> kyes = redis.keys("*org_group_goods_link*");
			for(String key:kyes){
				logger.info("delAllCache house order key: {}", key);
				redis.del(key);
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	private boolean addGroupGoods(GroupGoodsLinkEntity param,String groupName,String goodsName, String goodsImg, Integer sort){
		try {
			// The lookup runs while param holds only the key fields, before names and sort are
			// set; the first match is deleted so the save below replaces it rather than adding a
			// second row.
			List<GroupGoodsLinkEntity> lists = _daoMapper.find(param,null,0,3);
			if(lists!=null&&lists.size()>=1){
				_daoMapper.delete(lists.get(0));
			}
			param.setGoodsName(goodsName);
			param.setSort(sort);
			param.setGroupName(groupName);
			long nrelt =_daoMapper.save(param);
			
			// Cache cleaning happens only after a save that did not throw; on any exception the
			// method logs the entity as JSON and returns false.
			this._globalService.cleanCache(param);
			
			return nrelt > 0;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			logger.error("{}",JSONUtil.obj2Json(param));
		}
		return false;
	}

	@Override
	public boolean delGroupGoodsLink(long groupId, long orgId, int orgType) {
		// Deletes every link whose groupId matches and reports true only when at least one row was
		// removed.
		Wheres wheres = Wheres.where().equal("groupId", groupId);
		long nerlt = _daoMapper.deleteWhere(GroupGoodsLinkEntity.class, wheres);
		return nerlt > 0;
	}

	

	@Override
	public boolean addGroupGoods(GroupInfoEntity groupInfo, GoodsInfoEntity goodsInfo, Integer sort) {
		if(groupInfo==null||goodsInfo==null){
			return false;
		}
		// A null sort becomes 100; a negative goods type from GoodsTypeEnum ends the call with
		// false before anything is read or written.
		if(sort==null) sort=100;
		int goodsType = GoodsTypeEnum.getGoodsType(goodsInfo);
		if(goodsType<0){
			return false;
		}
		GroupGoodsLinkEntity param = new GroupGoodsLinkEntity();
		param.setGroupId(groupInfo.getId());
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsInfo.getId());
		return addGroupGoods(param, groupInfo.getName(), goodsInfo.getName(), goodsInfo.getHeadImg(), sort);
	}

	@Override
	public boolean changeGroupGoodsSort(long orgId, int orgType, long groupId, long goodsId, int goodsType, int sort) {
		GroupGoodsLinkEntity groupGoods = getGroupGoods(groupId,goodsId,goodsType);
		if(groupGoods==null) return false;
		groupGoods.setSort(sort);
		long nrelt =_daoMapper.update(groupGoods);
		
		return nrelt > 0;
	}

	@Override
	public GroupGoodsLinkEntity getGroupGoods(long groupId, long goodsId, int goodsType) {
		GroupGoodsLinkEntity param = new GroupGoodsLinkEntity();
		param.setGroupId(groupId);
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsId);
		List<GroupGoodsLinkEntity> lists = _daoMapper.find(param,null,0,3);
		if(lists!=null&&lists.size()>=1){
			// Two matches for one key throw IllegalArgumentException instead of returning either,
			// and changeGroupGoodsSort inherits that behaviour.
			Preconditions.checkArgument(lists.size()<2);
			return lists.get(0);
		}
		return null;
	}
	
}
