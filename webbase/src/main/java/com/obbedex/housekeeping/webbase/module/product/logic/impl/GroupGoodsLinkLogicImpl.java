/*
 * Keeps the links between a goods group and its goods, which are products or services, through the
 * injected group-goods mapper. The public addGroupGoods turns the goods' runtime class into a
 * goods type index and builds a key from group id, goods type and goods id. It then hands off to a
 * private helper that deletes a matching row, saves a new row carrying copies of the group name,
 * goods name, image and sort, and clears the global cache for it. getGroupGoods looks up a row by
 * the same key, and changeGroupGoodsSort updates the sort on that row.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IGroupGoodsLinkLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGroupGoodsLinkMapper;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupGoodsLinkLogicImpl extends MapperDao<GroupGoodsLinkEntity> implements
		IGroupGoodsLinkLogic {


	protected static final Logger logger = LoggerFactory.getLogger(GroupGoodsLinkLogicImpl.class);

    @Inject
    IGroupGoodsLinkMapper _daoMapper;
    @Inject
    GlobalServiceImpl _globalService;

    @Inject
    public GroupGoodsLinkLogicImpl(IGroupGoodsLinkMapper mapper) {
        super(mapper, GroupGoodsLinkEntity.class);
    }
    
    
	/**
	 * Replaces a link instead of adding a second one: the first existing row found for param is
	 * deleted before param is saved. Any exception is logged, together with param as JSON, and the
	 * method returns false.
	 */
	private boolean addGroupGoods(GroupGoodsLinkEntity param,final String groupName,final String goodsName,final String goodsImg, final Integer sort) {
		try {
			List<GroupGoodsLinkEntity> lists = _daoMapper.find(param, null, 0, 3);
			if(lists != null && lists.size() >= 1) {
				_daoMapper.delete(lists.get(0));
			}
			// These fields are set only after the lookup, so the param passed to find carries just
			// the group id, goods type and goods id.
			param.setGoodsName(goodsName);
			param.setGoodsImg(goodsImg);
			param.setSort(sort);
			param.setGroupName(groupName);
			long nrelt = _daoMapper.save(param);
			// The cache is cleared only after the save, so it does not keep an entry for the
			// deleted row.
			_globalService.cleanCache(param);
			// Any positive count from save counts as success.
			return nrelt > 0;	
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			logger.error("{}",JSONUtil.obj2Json(param));
		}
		
		return false;
	}
	
	@Override
	public boolean delGroupGoodsLink(final long groupId, final long orgId, final int orgType) {
		// The filter uses groupId alone, so orgId and orgType have no effect on which rows are
		// deleted.
		final Wheres wheres = Wheres.where().equal("groupId", groupId);
		final long nerlt = _daoMapper.deleteWhere(GroupGoodsLinkEntity.class, wheres);
		return nerlt > 0;
	}
	
	@Override
	public boolean addGroupGoods(GroupInfoEntity groupInfo, GoodsInfoEntity goodsInfo, Integer sort) {
		if(groupInfo == null || goodsInfo == null) {
			return false;
		}
		// A missing sort defaults to 100.
		if(sort == null) {
			sort = 100;
		}
		final Integer goodsType;
		// The goods type is chosen by runtime class: an OrgProductEntity maps to the orgProduct
		// index and an OrgPdServiceEntity to the service index. Any other subclass returns false
		// before the database is touched.
		if(goodsInfo instanceof OrgProductEntity) {
			goodsType = GoodsTypeEnum.orgProduct.getIndex();
		} else if(goodsInfo instanceof OrgPdServiceEntity) {
			goodsType = GoodsTypeEnum.service.getIndex();
		} else {
			return false;
		}
		
		GroupGoodsLinkEntity param = new GroupGoodsLinkEntity();
		param.setGroupId(groupInfo.getId());
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsInfo.getId());
		return addGroupGoods(param,groupInfo.getName(),goodsInfo.getName(),goodsInfo.getHeadImg(),sort);
	}

	@Override
	public boolean changeGroupGoodsSort(final long orgId, final int orgType, 
			final long groupId,final long goodsId, final int goodsType, final int sort) {
		// Returns false when no link exists for this group, goods id and goods type.
		GroupGoodsLinkEntity groupGoods = getGroupGoods(groupId, goodsId, goodsType);
		if(groupGoods == null) {
			return false;
		}
		groupGoods.setSort(sort);
		final long nrelt =  _daoMapper.update(groupGoods);
		return nrelt > 0;
	}

	@Override
	public GroupGoodsLinkEntity getGroupGoods(final long groupId,final long goodsId, final int goodsType) {
		GroupGoodsLinkEntity param = new GroupGoodsLinkEntity();
		param.setGroupId(groupId);
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsId);
		List<GroupGoodsLinkEntity> lists = _daoMapper.find(param, null, 0, 3);
		if(lists == null || lists.size() < 1) {
			return null;
		}
		// More than one matching row throws IllegalArgumentException instead of picking one at
		// random.
		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}
}
