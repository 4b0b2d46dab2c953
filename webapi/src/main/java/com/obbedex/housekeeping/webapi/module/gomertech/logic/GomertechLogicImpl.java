/*
 * Imports records from an external service-management database into this platform's housekeeping
 * model. The mapper fields read source users, service sheets, contract rows, catalogue entries,
 * worker bookings and dictionary entries. The public import methods page through them and turn
 * each row into local shops, customers, addresses, products, prices, service orders, contracts and
 * worker-order links, creating whatever is missing. Find-or-create helpers memoize their results
 * in per-instance concurrent maps that this class never clears, so later rows reuse earlier
 * lookups. A service order is stored before its worker links are synced, and each order write is
 * followed by a cache cleanup through the global service.
 */
package com.obbedex.housekeeping.webapi.module.gomertech.logic;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.HouseWorkStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.SexTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.TimePeriodEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.BASContractInfoEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.BASUserObjEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.BasSrvCatelogueEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.BasSysDicEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.SrvEmpBookingEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.SrvSheetOrderEntity;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.IBASContractInfoObjMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.IBASSysDicMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.IBASUserObjMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.IBASrvCatelogueMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.ISRVSheetOrderMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.ISrvEmpBookingMapper;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.org.address.logic.impl.OrgUserAddressLogicImpl;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IPdCategoryLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.EntityMetaSet;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 金麦田系统对接
 */
public class GomertechLogicImpl implements IGomertechLogic {
	protected final static Logger logger = LoggerFactory.getLogger(GomertechLogicImpl.class);
	/**
	 * Fixed corporation id. It is also the orgId for corp-level records such as shops, products,
	 * categories and prices, and the fallback org when no shop resolves.
	 */
	final static long CORP_ID = 1;
	/**
	 * Mappers over the external source tables. Every query this class builds against them adds the
	 * fixed sysAccount filter.
	 */
	@Inject
	IBASUserObjMapper _userDao;
	@Inject
	IBASContractInfoObjMapper _contractDao;
	@Inject
	ISRVSheetOrderMapper _sheetOrderDao;
	@Inject
	IBASrvCatelogueMapper _basSrvProductsDao;
	@Inject
	ISrvEmpBookingMapper _srvEmpBookingDao;

	/**
	 * Local services that the import reads from and writes to: addresses, customers, shops,
	 * corporation, contracts, products, prices, orders, workers and categories.
	 */
	@Inject
	IOrgUserAddressLogic _userAddressService;
	@Inject
	IOrgUser4TelLogic _orgUser4TelLogic;

	@Inject
	IShopLogic _shopLogic;
	@Inject
	ICorpInfoLogic _corpLogic;

	@Inject
	IContractInfoDBLogic _contractInfoLogic;
	@Inject
	IContractGoodsLinkDBLogic _contractGoodsLinkLogic;
	@Inject
	IOrgPdServiceLogic _goodsLogic;
	@Inject
	IGoodsPriceLogic _goodsPriceLogic;
	@Inject
	IHouseServiceOrderLogic _houseServicOrderLogic;
	@Inject
	IHouseWorkerUserLogic _houseWorkerLoigc;
	@Inject
	IGlobalService _globalService;

	@Inject
	IBASSysDicMapper _sysDicMapper;
	@Inject
	IPdCategoryLogic _pdCategoryLogic;
	
	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;
	
	@Inject
	IUserLogic _userLogic;

	/**
	 * Creates the three maps that have no field initializer. The other caches are initialized
	 * where they are declared, and their helpers re-create them if they are found null.
	 */
	@Inject
	public GomertechLogicImpl() {
		super();
		_contractInfoEntityMap = Maps.newConcurrentMap();
		_basSrvProductsMap = Maps.newConcurrentMap();
		_userCacheMap = Maps.newConcurrentMap();
	}

	/**
	 * 生成按 ROWNUM 分页的查询语句
	 */
	@SuppressWarnings("unused")
	public String selectWhereData(Class<? extends IEntity> entityClass, final Wheres where, final Integer pageNum,
			final Integer pageSize) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		// Returns an empty string when the class has no @Table annotation, because the table name
		// comes only from it.
		Table atable = entityClass.getAnnotation(Table.class);
		if (atable == null)
			return "";
		String tableName = atable.name();
		EntityMetaSet entityMetaSet = new EntityMetaSet();
		entityMetaSet.add(entityClass);
		// Metadata is built fresh on every call. It supplies the field list that Wheres uses to
		// validate the where and order clauses.
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		List<EntityField> lists = (List<EntityField>) entityMeta.getQuery();
		String selectsql = HomeKeepingUtils.getSelectSql(entityClass);

		// Paging is zero-based. With no page arguments the window is rows 1 to 50. With pageNum 2
		// and pageSize 10, fromIndex is 20 and toIndex is 30.
		int fromIndex = 0;
		int toIndex = 50;
		if (pageNum != null && pageSize != null) {
			fromIndex = pageNum * pageSize;
			toIndex = fromIndex + pageSize;
		}

		// Three nested queries are built. The innermost one filters and orders, the middle one
		// numbers rows with ROWNUM and cuts at toIndex, and the outer one drops rows below
		// fromIndex+1.
		sql.append(selectsql + " from(select ROWNUM rn, T.* from(select * from ");
		sql.append(tableName);

		String ordersql = where.validateOrder(lists, true, null);
		String wheresql = where.validateWhere(lists, null);
		sql.append(wheresql);
		if (StringUtils.isNotEmpty(ordersql))
			sql.append(ordersql);
		// Ordering sits in the innermost query so that ROWNUM numbers rows in sorted order.
		// Continuing the example, ROWNUM < 31 and rn >= 21 keep rows 21 to 30.
		sql.append(")T where ROWNUM <" + (toIndex + 1) + ")");
		sql.append(" where rn >= " + (fromIndex + 1));

		return sql.toString();
	}

	/**
	 * 生成按 ROWNUM 分页的查询语句，fields 不为空时作为查询字段
	 */
	@SuppressWarnings("unused")
	public String selectWhereData2(Class<? extends IEntity> entityClass, final Wheres where, final String fields,
			final Integer pageNum, final Integer pageSize) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		Table atable = entityClass.getAnnotation(Table.class);
		if (atable == null)
			return "";
		String tableName = atable.name();
		EntityMetaSet entityMetaSet = new EntityMetaSet();
		entityMetaSet.add(entityClass);
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		List<EntityField> lists = (List<EntityField>) entityMeta.getQuery();
		// A non-empty fields string replaces the entity's generated column list verbatim in the
		// outer select. Everything else matches selectWhereData.
		String selectsql;
		if (StringUtils.isNotEmpty(fields))
			selectsql = fields;
		else
			selectsql = HomeKeepingUtils.getSelectSql(entityClass);

		int fromIndex = 0;
		int toIndex = 50;
		if (pageNum != null && pageSize != null) {
			fromIndex = pageNum * pageSize;
			toIndex = fromIndex + pageSize;
		}

		sql.append(selectsql + " from(select ROWNUM rn, T.* from(select * from ");
		sql.append(tableName);

		String ordersql = where.validateOrder(lists, true, null);
		String wheresql = where.validateWhere(lists, null);
		sql.append(wheresql);
		if (StringUtils.isNotEmpty(ordersql))
			sql.append(ordersql);
		sql.append(")T where ROWNUM <" + (toIndex + 1) + ")");
		sql.append(" where rn >= " + (fromIndex + 1));

		return sql.toString();
	}

	/**
	 * 
	 * @param address 完成地址
	 * @param iscommunity true:小区名；false 楼号等信息
	 * @return
	 */
	public static String getCommunity(final String address, final boolean iscommunity) {
		// MessageFormat.parse splits the input at the literal between the placeholders, so 'X小区Y'
		// yields ['X','Y'] and the method returns 'X小区' or 'Y'. Input without the literal, or null
		// input, throws. The catch turns that into null, which lets getAddressFromUser try the
		// next pattern.
		String format1 = "{0}小区{1}";
		try {
			MessageFormat msgformat = new MessageFormat(format1);
			Object[] strings = msgformat.parse(address);
			if (iscommunity)
				return strings[0].toString() + "小区";
			else
				return strings[1].toString();
		} catch (Exception e) {
			return null;
		}

	}
	/**
	 * Works like getCommunity with the pattern '{0}小区{1}期{2}'. For 'X小区2期Z' the community part is
	 * 'X小区2期' and the rest is 'Z'.
	 */
	public static String getCommunity2(final String address, final boolean iscommunity) {
		String format1 = "{0}小区{1}期{2}";
		try {
			MessageFormat msgformat = new MessageFormat(format1);
			Object[] strings = msgformat.parse(address);
			if (iscommunity)
				return strings[0].toString() + "小区" + strings[1].toString() + "期";
			else
				return strings[2].toString();
		} catch (Exception e) {
			return null;
		}

	}
	/**
	 * Uses the pattern '{0}花园{1}': 'X花园Y' gives 'X花园' or 'Y', and input without the literal gives
	 * null.
	 */
	public static String getCommunity3(final String address, final boolean iscommunity) {
		String format1 = "{0}花园{1}";
		try {
			MessageFormat msgformat = new MessageFormat(format1);
			Object[] strings = msgformat.parse(address);
			if (iscommunity)
				return strings[0].toString() + "花园";
			else
				return strings[1].toString();
		} catch (Exception e) {
			return null;
		}

	}
	/**
	 * Uses the pattern '{0}期{1}': 'X期Y' gives 'X期' or 'Y'.
	 */
	public static String getCommunity4(final String address, final boolean iscommunity) {
		String format1 = "{0}期{1}";
		try {
			MessageFormat msgformat = new MessageFormat(format1);
			Object[] strings = msgformat.parse(address);
			if (iscommunity)
				return strings[0].toString() + "期";
			else
				return strings[1].toString();
		} catch (Exception e) {
			return null;
		}

	}
	/**
	 * Splits at the building literal '号楼' and strips the building number off the community. For
	 * 'X苑12号楼3单元' the prefix is 'X苑12' and its trailing digits are dropped to give 'X苑'. The
	 * non-community result is the rest of the original text, '12号楼3单元'.
	 */
	public static String getCommunity5(final String address, final boolean iscommunity) {
		String format1 = "{0}号楼{1}";
		try {
			MessageFormat msgformat = new MessageFormat(format1);
			Object[] strings = msgformat.parse(address);
			String address2=strings[0].toString();
			String address3=address2;
			// Scans backward for the last non-digit. Index 0 is never examined, so a prefix whose
			// characters after the first are all digits, such as 'A12', is kept whole.
			for(int i=address2.length()-1;i>0;i--) {
				if(!Character.isDigit(address2.charAt(i))) {
					address3=address2.substring(0,i+1);
					break;
				}
			}	
			if (iscommunity)
				return address3;
			else
				return address.substring(address3.length());
		} catch (Exception e) {
			return null;
		}

	}
	
	/**
	 * Strips a fixed literal prefix and returns the remainder for both flag values. Input without
	 * that prefix yields null.
	 */
	public static String getCommunity30(final String address, final boolean iscommunity) {
		String format1 = "美年大健康{0}";
		try {
			MessageFormat msgformat = new MessageFormat(format1);
			Object[] strings = msgformat.parse(address);
			if (iscommunity)
				return strings[0].toString();
			else
				return strings[0].toString();
		} catch (Exception e) {
			return null;
		}

	}
	/**
	 * 状态需要再确认
	 * 
	 * @param busiStatus
	 * @return
	 */
	public static int getOrderState(final String busiStatus) {
		// Maps source busiStatus codes to progress: '-1' is discarded, '1' and '3' are working,
		// '4' is cancel and '9' is finished. Empty text, '0' and any other code fall to none.
		if(StringUtils.isEmpty(busiStatus))
			return Order4ProgressEnum.none.getIndex();
		if (busiStatus.equals("-1")) {
			return Order4ProgressEnum.discarded.getIndex();
		}
		if (busiStatus.equals("0")) {
			return Order4ProgressEnum.none.getIndex();
		}
		if (busiStatus.equals("1")) {
			return Order4ProgressEnum.working.getIndex();
		}
		if (busiStatus.equals("3")) {
			return Order4ProgressEnum.working.getIndex();
		}
		if (busiStatus.equals("4")) {
			return Order4ProgressEnum.cancel.getIndex();
		}

		if (busiStatus.equals("9")) {
			return Order4ProgressEnum.finished.getIndex();
		}

		return Order4ProgressEnum.none.getIndex();
	}

	/**
	 * Shops by name, filled by getShopWithAdd. The key omits the org because every lookup here is
	 * under CORP_ID.
	 */
	Map<String, ShopInfoEntity> _shopMap = Maps.newConcurrentMap();

	/**
	 * 根据店铺名称获取店铺，找不到就创建
	 * 
	 * @param name
	 *            店铺名称
	 * @return 找到或新增的店铺
	 */
	@SuppressWarnings("null")
	private ShopInfoEntity getShopWithAdd(final String name, final String orgNo) {
		if (_shopMap == null)
			_shopMap = Maps.newConcurrentMap();
		if (StringUtils.isEmpty(name))
			return null;
		ShopInfoEntity shop = _shopMap.get(name);
		if (shop != null)
			return shop;
		// On a map miss the shop is looked up by name under the corporation. Only if that fails is
		// a shop created, with a default province and city, empty district, zero coordinates and
		// the optional code.
		shop = _shopLogic.getByName(CORP_ID, OrgTypeEnum.corp.getIndex(), name);
		if (shop == null) {
			shop = new ShopInfoEntity();
			shop.setOrgId(CORP_ID);
			shop.setOrgType(OrgTypeEnum.corp.getIndex());
			shop.setName(name);
			shop.setType(0);
			shop.setNstatus(0);
			shop.setProvince("四川省");
			shop.setCity("成都市");
			shop.setDistrict("");
			shop.setLng(0L);
			shop.setLat(0L);
			if (StringUtils.isNotEmpty(orgNo))
				shop.setCode(orgNo);
			shop = _shopLogic.save(shop);
		}
		// The saved shop is cached under its stored name. If save returns null, nothing is cached
		// and the callers fall back to corp-level org ids.
		if (shop != null)
			_shopMap.put(shop.getName(), shop);
		return shop;
	}

	/**
	 * Customers per phone and org, keyed by plain concatenation of mobile, orgId and orgType with
	 * no separator.
	 */
	private Map<String, OrgUser4TelEntity> _orgUserMap = Maps.newConcurrentMap();

	/**
	 * 通过电话得到注册用户，有可能一个电话号码在多家店注册多次，现在是增加一个用户在这家店铺的
	 * 
	 * @param mobile
	 *            电话
	 * @param orgId
	 * @param orgType
	 * @return 没有返回null
	 */
	private OrgUser4TelEntity getOrgUser(final String mobile, final Long orgId, final Integer orgType) {
		if (StringUtils.isEmpty(mobile))
			return null;
		if (orgId == null || orgType == null)
			return null;
		String key = mobile + orgId + orgType;
		OrgUser4TelEntity orgUser = _orgUserMap.get(key);
		if (orgUser != null)
			return orgUser;
		// Only hits are cached. A missing customer is looked up again on every call, which lets
		// getUserBySheetOrder create it and later find it through its own cache.
		orgUser = _orgUser4TelLogic.findByTel(mobile, orgId, orgType);
		if (orgUser == null)
			return null;
		_orgUserMap.put(key, orgUser);
		return orgUser;
	}

	/**
	 * Workers by mobile, filled by getHouseWorker and importHouseWorker.
	 */
	Map<String, HouseWorkerUserEntity> _houseWorkerUserMap = Maps.newConcurrentMap();

	/**
	 * 根据电话号码获得家政工，找不到就返回null
	 * 
	 * @param mobile
	 * @return
	 */
	public HouseWorkerUserEntity getHouseWorker(final String mobile, final boolean fromCache) {
		if (StringUtils.isEmpty(mobile))
			return null;
		if (_houseWorkerUserMap == null)
			_houseWorkerUserMap = Maps.newConcurrentMap();
		HouseWorkerUserEntity user = null;
		if (fromCache) {
			user = _houseWorkerUserMap.get(mobile);
			if (user != null)
				return user;
		}
		// This runs on a cache miss or when fromCache is false. putIfAbsent keeps any entry
		// already in the map, so a forced reload returns the fresh object but leaves the older
		// cached one in place.
		user = _houseWorkerLoigc.getHouswWorkerByMobile(mobile);
		if (user != null)
			_houseWorkerUserMap.putIfAbsent(mobile, user);
		return user;
	}

	/**
	 * Dictionary entries by dictId. Only hits are cached.
	 */
	Map<String, BasSysDicEntity> _sysDicMap = Maps.newConcurrentMap();

	/**
	 * @param dicId
	 * @return 根据ID找到字典ID
	 */
	BasSysDicEntity getSysDic(final String dicId) {
		if (StringUtils.isEmpty(dicId))
			return null;
		if (_sysDicMap == null)
			_sysDicMap = Maps.newConcurrentMap();
		try {
			BasSysDicEntity dic = _sysDicMap.get(dicId);
			if (dic != null)
				return dic;
			Wheres wheres = Wheres.where().equal("dictId", dicId).equal("sysAccount", "LYJZ");
			// Fetches at most three rows so the next check can detect duplicates. Two or more
			// matches make checkArgument throw, and the catch turns that into null.
			List<BasSysDicEntity> lists = _sysDicMapper.getLists(BasSysDicEntity.class, wheres, 0, 3);
			if (lists == null || lists.size() < 1)
				return null;
			Preconditions.checkArgument(lists.size() < 2);
			dic = lists.get(0);
			if (dic != null)
				_sysDicMap.putIfAbsent(dicId, dic);
			return dic;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}

	}

	Map<String, ProductCategoryEntity> _pdCatagorymap = Maps.newConcurrentMap();

	/**
	 * 根据分类名找不到就插入一个
	 * 
	 * @param name
	 * @return
	 */
	ProductCategoryEntity getCategoryWithAdd(final String name) {
		if (StringUtils.isEmpty(name))
			return null;

		if (_pdCatagorymap == null)
			_pdCatagorymap = Maps.newConcurrentMap();
		try {
			ProductCategoryEntity pdCategory = _pdCatagorymap.get(name);
			if (pdCategory != null)
				return pdCategory;
			// Looks up the category by corporation, corp org type, service goods type and name,
			// and creates it when absent. Any exception from the lookup or the save is logged and
			// yields null.
			pdCategory = _pdCategoryLogic.getCategory(CORP_ID, OrgTypeEnum.corp.getIndex(),
					GoodsTypeEnum.service.getIndex(), name);
			if (pdCategory == null) {
				pdCategory = new ProductCategoryEntity();
				pdCategory.setName(name);
				pdCategory.setOrgId(CORP_ID);
				pdCategory.setOrgType(OrgTypeEnum.corp.getIndex());
				pdCategory.setGoodsType(GoodsTypeEnum.service.getIndex());
				pdCategory = _pdCategoryLogic.save(pdCategory);
			}
			if (pdCategory != null)
				_pdCatagorymap.putIfAbsent(name, pdCategory);
			return pdCategory;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}

	}

	@Override
	public List<BASUserObjEntity> getUserList(final Wheres where, final Integer pageNo, final Integer pageSize) {
		// Thin pass-through to the source mapper. The where clause and paging come from the caller
		// unchanged, and the two methods below do the same.
		return _userDao.getUserList(BASUserObjEntity.class, where, pageNo, pageSize);
	}

	@Override
	public List<SrvSheetOrderEntity> getSheetOrderList(final Wheres where, final Integer pageNo,
			final Integer pageSize) {
		return _sheetOrderDao.getSheetOrderList(SrvSheetOrderEntity.class, where, pageNo, pageSize);
	}

	@Override
	public List<BASContractInfoEntity> getContractInfoList(final Wheres where, final Integer pageNo,
			final Integer pageSize) {
		return _contractDao.getContractInfoList(BASContractInfoEntity.class, where, pageNo, pageSize);
	}

	public List<SrvEmpBookingEntity> getSrvBookingList(final String sheetId) {
		// Returns an empty list for an empty sheet id but null when the query throws, so callers
		// must handle both. The query is unpaged.
		if (StringUtils.isEmpty(sheetId))
			return Lists.newArrayList();
		try {
			Wheres wheres = Wheres.where().equal("sheetId", sheetId).equal("sysAccount", "LYJZ");
			return _srvEmpBookingDao.getlists(SrvEmpBookingEntity.class, wheres, null, null);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}

	}

	/**
	 * 找到一个家政人员的派工详情
	 * 
	 * @param orderNo
	 * @param mobile
	 * @return
	 */
	public SrvEmpBookingEntity getSrvBooking(final String orderNo, final String mobile) {
		// Both keys are required. When several rows match, the first of up to three is returned,
		// with no duplicate check.
		if (StringUtils.isEmpty(orderNo) || StringUtils.isEmpty(mobile))
			return null;
		try {
			Wheres wheres = Wheres.where().equal("orderNo", orderNo).equal("mobile", mobile).equal("sysAccount",
					"LYJZ");
			List<SrvEmpBookingEntity> lists = _srvEmpBookingDao.getlists(SrvEmpBookingEntity.class, wheres, 0, 3);
			if (lists == null || lists.size() < 1)
				return null;
			return lists.get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Source user rows by objectId, read by getUserBySheetOrder through getUserObject.
	 */
	Map<String, BASUserObjEntity> _basUserObjectMap = Maps.newConcurrentMap();

	/**
	 * Cached, duplicate-checked lookup of one source user. A miss queries up to three rows by
	 * objectId, and more than one match throws inside the try and returns null. Only a found row
	 * is stored in the map.
	 */
	BASUserObjEntity getUserObject(final String userObjId) {
		if (StringUtils.isEmpty(userObjId))
			return null;
		if (_basUserObjectMap == null)
			_basUserObjectMap = Maps.newConcurrentMap();
		BASUserObjEntity userObj = _basUserObjectMap.get(userObjId);
		if (userObj != null)
			return userObj;
		try {
			Wheres wheres = Wheres.where().equal("objectId", userObjId).equal("sysAccount", "LYJZ");
			List<BASUserObjEntity> userList = getUserList(wheres, 0, 3);
			if (userList == null || userList.size() < 1)
				return null;
			Preconditions.checkArgument(userList.size() < 2);
			userObj = userList.get(0);
			_basUserObjectMap.putIfAbsent(userObjId, userObj);
			return userObj;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}

	}

	Map<String, SrvSheetOrderEntity> _sheetOrderMap = Maps.newConcurrentMap();

	/**
	 * Looks up one sheet by id and caches hits. A miss is logged and returns null. Unlike
	 * getUserObject, it takes the first row without a duplicate check.
	 */
	SrvSheetOrderEntity getSheetOrder(final String sheetId) {
		if (StringUtils.isEmpty(sheetId))
			return null;
		if (_sheetOrderMap == null)
			_sheetOrderMap = Maps.newConcurrentMap();
		SrvSheetOrderEntity order = _sheetOrderMap.get(sheetId);
		if (order != null)
			return order;
		try {
			Wheres wheres = Wheres.where().equal("sysAccount", "LYJZ").equal("sheetId", sheetId);
			List<SrvSheetOrderEntity> lists = _sheetOrderDao.getSheetOrderList(SrvSheetOrderEntity.class, wheres, 0,
					3);
			if (lists == null || lists.size() < 1) {
				logger.error(" 没有找到订单:{}", sheetId);
				return null;
			}
			order = lists.get(0);
			if (order != null)
				_sheetOrderMap.put(sheetId, order);
			return order;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Finds or creates the customer's address for a sheet. A candidate built without the map
	 * lookup is first compared with the customer's stored addresses through isHave. Only when none
	 * matches is the address rebuilt with coordinates and passed to updateUserAddress, which
	 * compares again after filling the owner fields and otherwise saves. Returns null if either
	 * argument is null or if saving fails.
	 */
	UserAddressEntity getUserAddressWithAdd(final OrgUser4TelEntity orgUser, final SrvSheetOrderEntity sheetOrder,
			final boolean isCache) {
		if (orgUser == null || sheetOrder == null)
			return null;
		List<UserAddressEntity> addressList = _userAddressService.getOrgUserAddress(orgUser.getId(),
				UserTypeEnum.telUser4Org.getIndex(), null, null);
		UserAddressEntity userAddressEntity = getAddressFromUser(sheetOrder, false);
		UserAddressEntity sameAddress = OrgUserAddressLogicImpl.isHave(addressList, userAddressEntity);
		if (sameAddress != null)
			return sameAddress;
		userAddressEntity = getAddressFromUser(sheetOrder, true);
		sameAddress = updateUserAddress(orgUser, addressList, userAddressEntity, sheetOrder, isCache);
		if (sameAddress != null)
			return sameAddress;
		return null;
	}

	/**
	 * Customers keyed by customer mobile plus shop name. The map is created in the constructor.
	 */
	private Map<String, OrgUser4TelEntity> _userCacheMap;

	/**
	 * Resolves the sheet's customer within the shop named on the sheet, creating or refreshing the
	 * local customer record. isCache only controls whether the map is read; a non-null result is
	 * written back either way.
	 */
	OrgUser4TelEntity getUserBySheetOrder(final SrvSheetOrderEntity sheetOrder, final boolean isCache) {
		if (sheetOrder == null || StringUtils.isEmpty(sheetOrder.getCustMobile()))
			return null;
		String shopName = sheetOrder.getOrgName();
		// A sheet without an org name is logged and given a fixed fallback shop name, so its
		// customer still lands in a shop.
		if (StringUtils.isEmpty(shopName)) {
			logger.error("org name is null : {}", sheetOrder.getSheetId());
			shopName = "自如";
		}
		OrgUser4TelEntity orgUser = null;
		if (isCache) {
			orgUser = _userCacheMap.get(sheetOrder.getCustMobile() + shopName);
			if (orgUser != null)
				return orgUser;
		}
		// A missing source user is only logged. The customer is still saved, using the fallbacks
		// in the else branch below.
		BASUserObjEntity basUserObj = getUserObject(sheetOrder.getCustId());
		if (basUserObj == null) {
			GlobalServiceImpl.ErrorLogger.error("订单没有用户:{}", sheetOrder.getSheetId());
		}
		// Customers belong to the shop when one resolves, and to the corporation itself otherwise.
		long orgId = CORP_ID;
		int orgtype = OrgTypeEnum.corp.getIndex();
		ShopInfoEntity shop = getShopWithAdd(shopName, sheetOrder.getOrgNo());
		if (shop != null) {
			orgId = shop.getId();
			orgtype = OrgTypeEnum.shop.getIndex();
		}
		boolean issave = false;
		orgUser = getOrgUser(sheetOrder.getCustMobile(), orgId, orgtype);
		if (orgUser == null) {
			issave = true;
			orgUser = new OrgUser4TelEntity();
			orgUser.setOrgId(orgId);
			orgUser.setOrgType(orgtype);
			orgUser.setCorpId(CORP_ID);
			orgUser.setFromType("金麦田");
			orgUser.setTel(sheetOrder.getCustMobile());
			if (sheetOrder.getCreateDate() == null) {
				orgUser.setCreateTime(System.currentTimeMillis());
			} else {
				orgUser.setCreateTime(sheetOrder.getCreateDate().getTime());
			}
			orgUser.setSex(SexTypeEnum.UNKOWN.getIndex());
			orgUser.setSurname("");
			orgUser.setCreateUserId(0L);
			orgUser.setCreateUserType(UserTypeEnum.sys.getIndex());
		}
		// The sheet's customer name is set first and then replaced by the source user's name when
		// that user exists. Existing customers are refreshed the same way as new ones, so each
		// import overwrites name, sex, state and creation time.
		orgUser.setUserName(sheetOrder.getCustName());
		if (basUserObj != null) {
			int sex = HomeKeepingUtils.getSexType(basUserObj.getSex());
			orgUser.setSex(sex);
			if (basUserObj.getCreateDt() != null)
				orgUser.setCreateTime(basUserObj.getCreateDt().getTime());
			int userState = UserStateEnum.normal.getIndex();
			// Source objectStatus values 1, 2, 3, 4 and 9 map to potential, signing, silent,
			// continueSign and loss. Null or any other value keeps normal.
			if (basUserObj.getObjectStatus() != null) {
				if (basUserObj.getObjectStatus() == 1)
					userState = UserStateEnum.potential.getIndex();
				if (basUserObj.getObjectStatus() == 2)
					userState = UserStateEnum.signing.getIndex();
				if (basUserObj.getObjectStatus() == 3)
					userState = UserStateEnum.silent.getIndex();
				if (basUserObj.getObjectStatus() == 4)
					userState = UserStateEnum.continueSign.getIndex();
				if (basUserObj.getObjectStatus() == 9)
					userState = UserStateEnum.loss.getIndex();
			}
			orgUser.setUserState(userState);
			orgUser.setUserName(basUserObj.getObjectName());
		} else {
			// Without a source user the customer is marked loss and its creation time is reset to
			// now, even for an existing record.
			orgUser.setUserState(UserStateEnum.loss.getIndex());
			orgUser.setCreateTime(System.currentTimeMillis());
			orgUser.setSex(SexTypeEnum.UNKOWN.getIndex());
		}
		// New records take the object returned by save, which carries the generated id. Existing
		// records are updated in place.
		if (issave)
			orgUser = _orgUser4TelLogic.save(orgUser);
		else
			_orgUser4TelLogic.update(orgUser);
		if (orgUser != null)
			_userCacheMap.put(sheetOrder.getCustMobile() + shopName, orgUser);
		return orgUser;
	}

	/**
	 * 根据订单的客户地址生成地址，getInfoFromMap 为 true 时通过地图查询省市区和经纬度
	 */
	UserAddressEntity getAddressFromUser(final SrvSheetOrderEntity sheetOrder, final boolean getInfoFromMap) {
		if (sheetOrder == null)
			return null;
		if (StringUtils.isEmpty(sheetOrder.getCustAddr()))
			return null;
		// Starts from fixed defaults: country, province, a default city when the sheet has none,
		// an empty district when the sheet has none, and zero coordinates.
		UserAddressEntity addressEntity = new UserAddressEntity();
		addressEntity.setCountry("中国");
		addressEntity.setProvince("四川省");
		addressEntity.setCity(StringUtils.isEmpty(sheetOrder.getCustCity()) ? "成都市" : sheetOrder.getCustCity());
		addressEntity.setDistrict(StringUtils.isEmpty(sheetOrder.getCustDistrict()) ? "" : sheetOrder.getCustDistrict());
		addressEntity.setLat(0L);
		addressEntity.setLng(0L);
		// City text that contains the default city's short name is replaced by the full default
		// city name.
		if (addressEntity.getCity().indexOf("成都") >= 0)
			addressEntity.setCity("成都市");
		addressEntity.setAddress(sheetOrder.getCustAddr());
		// Tries the six community patterns in a fixed order and keeps the first non-empty result.
		// The order matters: 'X小区2期Z' is taken by the first pattern, giving 'X小区'. When nothing
		// matches, the community is stored as an empty string.
		String community = getCommunity(sheetOrder.getCustAddr(), true);
		if(StringUtils.isEmpty(community))
			community=getCommunity2(sheetOrder.getCustAddr(), true);
		if(StringUtils.isEmpty(community))
			community=getCommunity3(sheetOrder.getCustAddr(), true);
		if(StringUtils.isEmpty(community))
			community=getCommunity4(sheetOrder.getCustAddr(), true);
		if(StringUtils.isEmpty(community))
			community=getCommunity5(sheetOrder.getCustAddr(), true);
		if(StringUtils.isEmpty(community))
			community=getCommunity30(sheetOrder.getCustAddr(), true);
		if (StringUtils.isNotEmpty(community))
			addressEntity.setCommunity(community);
		else
			addressEntity.setCommunity("");
		// The geo lookup runs only when requested and uses the city and the full address text. A
		// null result or any exception is logged and resets province, city and district to the
		// defaults, while the coordinates stay zero.
		try {
			if (getInfoFromMap) {
				String city = addressEntity.getCity();
				HomeKeepingUtils.GeoInfo geoInfo = HomeKeepingUtils.getGeo(city, sheetOrder.getCustAddr());
				if (geoInfo != null) {
					// Coordinates are stored as longs scaled by GeoUtils.SCALE.
					addressEntity.setLng(Math.round(geoInfo.lng * GeoUtils.SCALE));
					addressEntity.setLat(Math.round(geoInfo.lat * GeoUtils.SCALE));
				} else {
					GlobalServiceImpl.ErrorLogger.error("地址查询 错误:{} - {} - {}", city, sheetOrder.getCustAddr(),
							sheetOrder.getCustMobile());
					addressEntity.setProvince("四川省");
					addressEntity.setCity("成都市");
					addressEntity.setDistrict("");
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			addressEntity.setProvince("四川省");
			addressEntity.setCity("成都市");
			addressEntity.setDistrict("");
		}

		return addressEntity;
	}

	/**
	 * Local products by source service name.
	 */
	Map<String, OrgPdServiceEntity> _pdProductsMap = Maps.newConcurrentMap();

	/**
	 * Finds the local product that has the source service's name, or creates one under the
	 * corporation. isCache only controls reading the map. Hits from the store lookup are cached,
	 * but a newly saved product is not, so the next call finds it through the lookup.
	 */
	OrgPdServiceEntity getOrgPdProductWithAdd(final BasSrvCatelogueEntity srvProducts, final boolean isCache) {
		if (srvProducts == null)
			return null;
		if (StringUtils.isEmpty(srvProducts.getSrvName()))
			return null;
		if (_pdProductsMap == null)
			_pdProductsMap = Maps.newConcurrentMap();
		if (StringUtils.isEmpty(srvProducts.getSrvName())) {
		}
		OrgPdServiceEntity pd = null;
		if (isCache) {
			pd = _pdProductsMap.get(srvProducts.getSrvName());
			if (pd != null)
				return pd;
		}
		pd = _goodsLogic.getOrgProduct(CORP_ID, OrgTypeEnum.corp.getIndex(), srvProducts.getSrvName());
		if (pd != null) {
			_pdProductsMap.put(srvProducts.getSrvName(), pd);
			return pd;
		}
		pd = new OrgPdServiceEntity();
		pd.setOrgId(CORP_ID);
		pd.setOrgType(OrgTypeEnum.corp.getIndex());
		pd.setName(srvProducts.getSrvName());
		pd.setCategory(srvProducts.getCategory());
		pd.setSalesCount(0L);
		pd.setViewsalesCount(0L);
		pd.setNstatus(0);
		// empRate is a fraction turned into a percentage, so 0.65 becomes 65. Without a rate the
		// commission defaults to 70.
		if (srvProducts.getEmpRate() != null) {
			Double rate = srvProducts.getEmpRate().doubleValue();
			pd.setCommissionRatio((int) Math.round(rate * 100.0));
		} else
			pd.setCommissionRatio(70);

		// Makes sure the category exists. The returned category is not kept, because the product
		// stores the same category text.
		getCategoryWithAdd(srvProducts.getCategory());

		try {
			pd = _goodsLogic.save(pd);
			return pd;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}

	}

	/**
	 * Prices by source service name, filled by getGoodsPriceWithAdd.
	 */
	Map<String, GoodsPriceEntity> _pdPriceMap = Maps.newConcurrentMap();

	/**
	 * Completes and saves a new customer address. The owner fields are set before the isHave
	 * comparison, and a match returns the stored address instead of saving. Returns null if
	 * anything throws.
	 */
	private UserAddressEntity updateUserAddress(final OrgUser4TelEntity orgUser,
			final List<UserAddressEntity> addressList, UserAddressEntity userAddressEntity,
			final SrvSheetOrderEntity sheetOrder, final boolean isCache) {
		userAddressEntity.setUserId(orgUser.getId());
		userAddressEntity.setUserType(UserTypeEnum.telUser4Org.getIndex());
		userAddressEntity.setLinkOrgType(orgUser.getOrgType());
		userAddressEntity.setLinkOrgId(orgUser.getOrgId());
		userAddressEntity.setCorpId(orgUser.getCorpId());
		userAddressEntity.setIsDefault(0);
		userAddressEntity.setCanDelete(1);
		userAddressEntity.setCanModify(1);
		try {
			UserAddressEntity sameAddress = OrgUserAddressLogicImpl.isHave(addressList, userAddressEntity);
			if (sameAddress != null)
				return sameAddress;
			userAddressEntity.setBuildPrivateArea(0L);
			userAddressEntity.setGivenArea(0L);
			// Areas are stored ×100, so a house area of 85.5 becomes 8550. A null area becomes 0.
			userAddressEntity.setConstructionArea(sheetOrder.getHouseArea() == null ? 0L
					: Math.round(sheetOrder.getHouseArea() * 100.0));
			String unitId = null;
			if (sheetOrder != null && StringUtils.isNotEmpty(sheetOrder.getSrvUnit()))
				unitId = sheetOrder.getSrvUnit();
			// When the sheet gave no area, a dictionary unit whose caption is square metres lets
			// the service amount supply the area. For example, an amount of 60 becomes 6000.
			if (userAddressEntity.getConstructionArea() < 1) {
				BasSysDicEntity dicUnit = getSysDic(unitId);
				if (dicUnit != null && StringUtils.isNotEmpty(dicUnit.getCaptionChn())
						&& dicUnit.getCaptionChn().equals("平方米") && sheetOrder.getSrvAmount() != null) {
					userAddressEntity.setConstructionArea(
							Math.round(sheetOrder.getSrvAmount() * 100.0));
				}
			}
			// The settlement area mirrors the construction area. New addresses are saved as
			// deletable and modifiable, and importContracts later locks them.
			userAddressEntity.setSettlementArea(userAddressEntity.getConstructionArea());
			userAddressEntity.setCreateTime(System.currentTimeMillis());
			userAddressEntity.setTel(orgUser.getTel());
			userAddressEntity.setNstatus(0);
			userAddressEntity = _userAddressService.save(userAddressEntity);
			return userAddressEntity;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 
	 * @param peroid 周期名称
	 * @param startTime 开始时间
	 * @param times 周期数
	 * @return 时间的结束
	 */
	private long getEndTime(String peroid,Long startTime, Integer times) {
		// Missing inputs return the current time instead of a computed end.
		if(StringUtils.isEmpty(peroid)||startTime==null|| times==null)
			return System.currentTimeMillis();
		// Periods use fixed day counts, each multiplied by times: year 365, month 30, week 7, day
		// 1. For example, month with times 3 adds 90 days. Any other type adds a single day
		// regardless of times.
		int timePeriodType=getTimePeriodType(peroid);
		long serverTime=TimeUnit.DAYS.toMillis(1);
		if(timePeriodType==TimePeriodEnum.year.getIndex())
			serverTime=TimeUnit.DAYS.toMillis(1)*365*times;
		else if(timePeriodType==TimePeriodEnum.month.getIndex())
			serverTime=TimeUnit.DAYS.toMillis(1)*30*times;
		else if(timePeriodType==TimePeriodEnum.week.getIndex())
			serverTime=TimeUnit.DAYS.toMillis(1)*7*times;
		else if(timePeriodType==TimePeriodEnum.day.getIndex())
			serverTime=TimeUnit.DAYS.toMillis(1)*times;
		return startTime+serverTime;
		
	}
	/**
	 * 根据文本意义判断时间
	 * 
	 * @param periodName
	 * @return
	 */
	private int getTimePeriodType(final String periodName) {
		// The checks run in order. Empty text is year, exact '5天' is week and exact '季度' is month.
		// Then text containing '月' is month, '年' is year, '周' is week and '天' is week, and
		// anything else is week. Because '月' is tested before '年', text containing both maps to
		// month.
		if (StringUtils.isEmpty(periodName))
			return TimePeriodEnum.year.getIndex();
		if (periodName.equalsIgnoreCase("5天"))
			return TimePeriodEnum.week.getIndex();
		if (periodName.equalsIgnoreCase("季度"))
			return TimePeriodEnum.month.getIndex();
		if (periodName.indexOf("月") >= 0)
			return TimePeriodEnum.month.getIndex();
		if (periodName.indexOf("年") >= 0)
			return TimePeriodEnum.year.getIndex();
		if (periodName.indexOf("周") >= 0)
			return TimePeriodEnum.week.getIndex();
		if (periodName.indexOf("天") >= 0)
			return TimePeriodEnum.week.getIndex();

		return TimePeriodEnum.week.getIndex();
	}

	/**
	 * Catalogue entry by service number, cached on a hit. Rows are ordered by ascending srvId and
	 * the first is used, so duplicate numbers resolve to the lowest id. Misses are not cached. The
	 * query sits outside any try, so mapper exceptions reach the caller.
	 */
	BasSrvCatelogueEntity getBasProduct(final String srvNo) {
		if (StringUtils.isEmpty(srvNo))
			return null;
		if (_basSrvProductsMap == null)
			_basSrvProductsMap = Maps.newConcurrentMap();
		BasSrvCatelogueEntity pd = _basSrvProductsMap.get(srvNo);
		if (pd != null)
			return pd;
		Wheres wheres = Wheres.where().equal("sysAccount", "LYJZ").equal("srvNo", srvNo).orderAsc("srvId");
		List<BasSrvCatelogueEntity> lists = _basSrvProductsDao.getLists(BasSrvCatelogueEntity.class, wheres, 0, 3);
		if (lists != null && lists.size() >= 1) {
			pd = lists.get(0);
			_basSrvProductsMap.put(srvNo, pd);
			return pd;
		}
		return null;
	}

	/**
	 * 给一个家政工分工增加一条记录
	 * 
	 * @param serviceOrder 我们的服务订单
	 * @param bookingEntity 派工明细
	 * @param totalFee1 所有的工资和，用来均分
	 * @param bookSize 派工明细的个数
	 */

	private void  saveHouseWorkerOrderLinkFromGomertech(final HouseServiceOrderEntity serviceOrder, SrvEmpBookingEntity bookingEntity,
			Double totalFee1,final int bookSize) {
		if(bookingEntity==null)
			return ;
		try {
			
			// Bookings without a worker mobile are skipped, because the link is keyed by order
			// code and mobile.
			String mobile = bookingEntity.getMobile();
			if (StringUtils.isEmpty(mobile)) {
				return ;
			}
			// Booking status mapping: null becomes finished, -1 and 3 skip the booking, 0 and 1
			// become sured, and any other value becomes finished.
			Integer nstate = bookingEntity.getStatus();
			if (nstate == null) {
				nstate = Order4ProgressEnum.finished.getIndex();
			} else {
				if (nstate == -1) {
					return;
				}

				if (nstate == 0) {
					nstate = Order4ProgressEnum.sured.getIndex();
				} else if (nstate == 1) {
					nstate = Order4ProgressEnum.sured.getIndex();
				} else if (nstate == 3) {
					return;
				} else {
					nstate = Order4ProgressEnum.finished.getIndex();
				}
			}
			// Existing links are updated in place; only new links get org, worker and order
			// identity. A new link takes the worker's org when the mobile matches a known worker,
			// and otherwise the service order's org with worker id 0.
			HouseWorkerOrderLinkEntity link = _houseWorkerOrderLinkLogic.getHouseWorkerOrder(CORP_ID, serviceOrder.getCode(),
					mobile);
			boolean isNewLink = false;
			if (link == null) {
				HouseWorkerUserEntity houswWorker = getHouseWorker(mobile, true);
				isNewLink = true;
				link = new HouseWorkerOrderLinkEntity();
				link.setOrgId(serviceOrder.getOrgId());
				link.setOrgType(serviceOrder.getOrgType());
				if (houswWorker != null) {
					link.setOrgId(houswWorker.getOrgId());
					link.setOrgType(houswWorker.getOrgType());
				}
				link.setCorpId(serviceOrder.getCorpId());
				link.setCommentScore(-1);
				link.setDataFromType(DataFromTypeEnum.gomertech.getIndex());
				link.setBookTime(0L);
				if (bookingEntity.getPlanUpDate() != null) {
					link.setBookTime(bookingEntity.getPlanUpDate().getTime());
				}
				if (houswWorker != null)
					link.setHouseWorkerId(houswWorker.getId());
				else
					link.setHouseWorkerId(0L);
				link.setOrderCode(serviceOrder.getCode());
				link.setOrderId(serviceOrder.getId());
				link.setHouseWorkerMobile(mobile);
				link.setHouseWorkerName(bookingEntity.getEmpName());
			}

			if (bookingEntity.getDownDatetime() != null) {
				link.setCompleteWorkTime(bookingEntity.getDownDatetime().getTime());
			}
			if (bookingEntity.getUpWorkDatetime() != null) {
				link.setStartWorkTime(bookingEntity.getUpWorkDatetime().getTime());
			}
			link.setOrderProgress(nstate);

			// 均分的家政工资，判断比例
			link.setDividedRatio(0);
			// The ratio is out of 10000: fees of 120 and 80 from a 200 total give 6000 and 4000.
			// When the total is 0 or a ratio rounds below 1, the booking gets an equal share of
			// 10000 / bookSize, which is 3333 for three bookings.
			if (totalFee1 > 0) {
				double empSrvFee = bookingEntity.getEmpSrvFee() == null ? 0.0 : bookingEntity.getEmpSrvFee();
				Long ratio = Math.round(10000.0 * empSrvFee / totalFee1);
				link.setDividedRatio(ratio.intValue());
			}
			if (link.getDividedRatio() < 1)
				link.setDividedRatio(10000 / bookSize);
			link.setWorkState(HouseWorkStateEnum.none.getIndex());
			link.setChief(bookingEntity.getSheetDuty() == null ? 0 : bookingEntity.getSheetDuty());
			// Estimated service time is the whole minutes between start and end of work, so 2h15
			// gives 135.
			if (bookingEntity.getDownDatetime() != null && bookingEntity.getUpWorkDatetime() != null) {
				Long times = (bookingEntity.getDownDatetime().getTime() - bookingEntity.getUpWorkDatetime().getTime())
						/ TimeUnit.MINUTES.toMillis(1);
				link.setEstimatedServiceTime(times.intValue());
			}
			// The link's creation time follows the booking's update time when there is one, so it
			// can change on every re-import.
			if (bookingEntity.getUpdatetime() != null)
				link.setCreateTime(bookingEntity.getUpdatetime().getTime());
			else
				link.setCreateTime(System.currentTimeMillis());
			// The description is filled only while it is still empty. It comes from the booking
			// remark, or else from the order's description, cut to 128 characters.
			if (StringUtils.isEmpty(link.getDesc1())) {
				if (StringUtils.isNotEmpty(bookingEntity.getRemark())) {
					link.setDesc1(HomeKeepingUtils.trimString(bookingEntity.getRemark(), 128));
				} else {
					link.setDesc1(HomeKeepingUtils.trimString(serviceOrder.getDesc1(), 128));
				}
			}
			
			if(isNewLink)
				_houseWorkerOrderLinkLogic.save(link);
			else
				_houseWorkerOrderLinkLogic.update(link);
		} catch (Exception e) {
			// Failures are logged and swallowed, so one bad booking does not stop the rest of the
			// order's bookings.
			logger.error(e.getMessage(), e);
			
		}

	}

	/**
	 * 增加金麦田的家政工记录
	 * 
	 * @param srvOrder 输入参数 订餐订单
	 * @param serviceOrder 对应的我们的服务订单
	 * @return 成功增加了
	 */
	private int saveHouseWorkerOrderLink(final SrvSheetOrderEntity srvOrder, final HouseServiceOrderEntity serviceOrder) {
		try {
			// Returns -2 for missing input. Every other path, including failure, returns -1.
			if (srvOrder == null || serviceOrder == null || StringUtils.isEmpty(serviceOrder.getCode())
					|| StringUtils.isEmpty(srvOrder.getSheetId()))
				return -2;
			List<HouseWorkerOrderLinkEntity> orderLinkList = _houseWorkerOrderLinkLogic
					.getLinksByOrder(serviceOrder.getCorpId(), serviceOrder.getCode());
			//检查是否是自己的工单，手机派工的不能从金麦田导入
			//没有记录或者是金麦田的记录才导入
			boolean isGomertech=true;
			// Any existing link marked localSys blocks the booking import for this order. Links
			// with a null origin do not block it.
			if(orderLinkList!=null && !orderLinkList.isEmpty()) {
				for(HouseWorkerOrderLinkEntity link:orderLinkList) {
					if(link.getDataFromType()!=null) {
						if(link.getDataFromType()==DataFromTypeEnum.localSys.getIndex()) {
							isGomertech=false;
							break;
						}
					}
				}
			}else
				isGomertech=true;
			
			
			if(isGomertech) {
				List<SrvEmpBookingEntity> srvBookingList = getSrvBookingList(srvOrder.getSheetId());
				if (srvBookingList != null && srvBookingList.size() > 0) {
					// Fees are summed first so that each booking's share is computed against the
					// whole order; a null fee counts as 0. bookSize is at least 1 here because the
					// list is non-empty.
					Double totalFee1 = 0.0;
					for (SrvEmpBookingEntity bookingEntity : srvBookingList) {
						totalFee1 += (bookingEntity.getEmpSrvFee() == null ? 0 : bookingEntity.getEmpSrvFee());
					}

					for (SrvEmpBookingEntity bookingEntity : srvBookingList) {
						saveHouseWorkerOrderLinkFromGomertech(serviceOrder, bookingEntity, totalFee1,srvBookingList.size());
					}

				}
			}
			
			// Links are read again after the import, so the steps below see the links just created
			// and links of any origin.
			orderLinkList = _houseWorkerOrderLinkLogic.getLinksByOrder(serviceOrder.getCorpId(), serviceOrder.getCode());
			// An order without any link is reset to progress none and stored.
			if (orderLinkList == null || orderLinkList.size() <= 0) {
				serviceOrder.setOrderProgress(Order4ProgressEnum.none.getIndex());
				_houseServicOrderLogic.update(serviceOrder);
				_globalService.cleanCache(serviceOrder);
				return -1;
			}
			for (HouseWorkerOrderLinkEntity link : orderLinkList) {
				// Only a chief link (chief == 1) drives the order: its work span in minutes
				// becomes the service time and its progress becomes the order's progress. With
				// several chiefs the last one processed wins, and the order is updated each time.
				if (link.getChief() != null && link.getChief() == 1) {
					if (link.getStartWorkTime() != null && link.getCompleteWorkTime() != null) {
						Long serviceTime = (link.getCompleteWorkTime() - link.getStartWorkTime())
								/ TimeUnit.MINUTES.toMillis(1);
						serviceOrder.setServiceTime(serviceTime.intValue());
					}

					serviceOrder.setOrderProgress(link.getOrderProgress());
					//将带班人字段赋值给服务订单
					_houseServicOrderLogic.update(serviceOrder);
					_globalService.cleanCache(serviceOrder);
				}
				// Every link, chief or not, receives the order's audit and financial-audit fields.
				link.setAuditTime(serviceOrder.getAuditTime());
				link.setAuditUser(serviceOrder.getAuditUser());
				link.setAuditState(serviceOrder.getAuditState());
				link.setFinancialAuditState(serviceOrder.getFinancialAuditState());
				link.setFinancialAuditTime(serviceOrder.getFinancialAuditTime());
				link.setFinancialAuditUser(serviceOrder.getFinancialAuditUser());
				_houseWorkerOrderLinkLogic.update(link);
			}
			return -1;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return -1;
	}

	/**
	 * 将一个合同订餐转换成我们的订单，可以是合同订单，临时订单
	 * 
	 * @param order 只是可以是合同订餐或者是临时订单
	 * @return
	 */
	private int saveContractHouseServiceOrder(final SrvSheetOrderEntity order, final boolean isCache) {
		if (order == null)
			return -1;
		// Prerequisites resolve in this order: customer, service number, catalogue entry, address,
		// then price. The find-or-create helpers write to the store as they go. Returns -1 when a
		// prerequisite is missing and 0 otherwise, even when the final save throws.
		OrgUser4TelEntity orgUser = getUserBySheetOrder(order, isCache);
		if (orgUser == null) {
			GlobalServiceImpl.ErrorLogger.error("没有用户,订单Id:{}", order.getSheetId());
			return -1;
		}
		String srvNo = order.getSrvNo();
		if (StringUtils.isEmpty(srvNo)) {
			GlobalServiceImpl.ErrorLogger.error("订单没有产品,订单Id:{}", order.getSheetId());
			return -1;
		}
		BasSrvCatelogueEntity srvProducts = getBasProduct(srvNo);
		if (srvProducts == null) {
			GlobalServiceImpl.ErrorLogger.error("没有产品2:{}", srvNo);
			return -1;
		}
		UserAddressEntity userAddress = getUserAddressWithAdd(orgUser, order, isCache);
		if (userAddress == null) {
			GlobalServiceImpl.ErrorLogger.error("用户没有地址:{} sheetId:{}", orgUser.getTel(), order.getSheetId());
			return -1;
		}

		// 获取产品信息 ，没有就创建
		GoodsPriceEntity goodsPrice = getGoodsPriceWithAdd(order, srvProducts, isCache);
		if (goodsPrice == null) {
			GlobalServiceImpl.ErrorLogger.error("没有产品价格2:{}", JSONUtil.obj2Json(order));
			return -1;
		}
		boolean issave = false;
		// 根据订单号找找服务订单
		HouseServiceOrderEntity serviceOrder = _houseServicOrderLogic.getByCode(CORP_ID, order.getOrderNo(), false);
		// Customer, goods and address fields are written only when the order is created. An
		// existing order keeps them and receives only the money, time, progress and audit fields
		// below.
		if (serviceOrder == null) {
			issave = true;
			serviceOrder = new HouseServiceOrderEntity();
			serviceOrder.setCode(order.getOrderNo());
			serviceOrder.setContractNo(order.getContractNo());
			serviceOrder.setBookTime(0L);
			serviceOrder.setIntentionTime(0L);
			serviceOrder.setCustomerUserId(orgUser.getId());
			serviceOrder.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
			serviceOrder.setCustomerName(orgUser.getUserName());
			serviceOrder.setOrgId(orgUser.getOrgId());
			serviceOrder.setOrgType(orgUser.getOrgType());

			serviceOrder.setCorpId(CORP_ID);
			serviceOrder.setCreateUserid(0L);
			serviceOrder.setCreateUserType(UserTypeEnum.sys.getIndex());
			serviceOrder.setCommentScore(-1);
			serviceOrder.setCustomerProvince(userAddress.getProvince());
			serviceOrder.setCustomerCity(userAddress.getCity());
			serviceOrder.setCustomerDistrict(userAddress.getDistrict());
			serviceOrder.setCustomerCommunity(userAddress.getCommunity());
			serviceOrder.setCustomerAddress(userAddress.getAddress());
			serviceOrder.setCustomerLat(userAddress.getLat());
			serviceOrder.setCustomerLng(userAddress.getLng());
			serviceOrder.setCustomerAddressid(userAddress.getId());

			serviceOrder.setCustomerTelephone(order.getCustMobile());

			serviceOrder.setGoodsId(goodsPrice.getGoodsId());
			serviceOrder.setGoodsType(GoodsTypeEnum.service.getIndex());
			
			serviceOrder.setGoodsName(order.getSrvName());
			if (StringUtils.isEmpty(serviceOrder.getGoodsName())) {
				serviceOrder.setGoodsName(srvProducts.getSrvName());
			}
			serviceOrder.setPricePolicy(goodsPrice.getPricePolicy());
		}
		

		Double unitePrice = order.getSrvPrice();
		// Money is stored in cents as rounded hundredths. A price of 12.34 becomes 1234. A null
		// srvPrice is stored as 0.
		Long price = unitePrice == null ? 0L : Math.round(unitePrice * 100.0);
		serviceOrder.setActualPrice(price.intValue());
		serviceOrder
				.setGoodsValue(order.getSrvAmount() == null ? 0L : Math.round(order.getSrvAmount() * 100.0));
		serviceOrder.setPayment(order.getOutputValue() == null ? 0L : Math.round(order.getOutputValue() * 100.0));

		serviceOrder.setActualPayment(order.getPaidup() == null ? 0L : Math.round(order.getPaidup() * 100.0));

		// 实际支付与应付金额一致
		serviceOrder.setActualPayment(serviceOrder.getPayment());

		serviceOrder.setPerunit(goodsPrice.getPerunit());

		serviceOrder.setCanModifyGoodsValue(0);
		// Progress follows busiStatus on every import and replaces whatever the order had.
		serviceOrder.setOrderProgress(getOrderState(order.getBusiStatus()));

		serviceOrder.setDesc1(order.getRemark());

		serviceOrder.setCommissionRatio(50);
		// Commission is 50 by default. When empCalcMode is 1, it is the fix price times 100 (0.6
		// becomes 60). A null empCalcMode keeps the default.
		if (order.getEmpCalcMode() != null && order.getEmpCalcMode() == 1)
			serviceOrder.setCommissionRatio(
					order.getFixPrice() == null ? 50 : (int) Math.round(order.getFixPrice() * 100.0));
		// createDate is dereferenced directly, so sheets that reach this point need a creation
		// date.
		serviceOrder.setCreateTime(order.getCreateDate().getTime());
		// useTime is in hours and stored as minutes, so 1.5 becomes 90.
		if(order.getUseTime()!=null) {
			serviceOrder.setEstimatedServiceTime((int)Math.round(order.getUseTime() *60));
		}

		// Service time here is whole hours between start and close, truncated, so 3h40 gives 3.
		// saveHouseWorkerOrderLink may later replace it with a chief's minutes.
		if (order.getSrvStartDate() != null && order.getSrvCloseDate() != null) {
			Long serviceTime = (order.getSrvCloseDate().getTime() - order.getSrvStartDate().getTime())
					/ TimeUnit.HOURS.toMillis(1);
			serviceOrder.setServiceTime(serviceTime.intValue());
		}
		// Only one of book time and intention time is set. A confirmed plan start (isComfirmTime
		// 1) becomes the book time, and any other plan start becomes the intention time. Both stay
		// 0 without a plan start.
		serviceOrder.setBookTime(0L);
		serviceOrder.setIntentionTime(0L);
		if (order.getPlanstdt() != null)
			if (order.getIsComfirmTime() != null && order.getIsComfirmTime() == 1) {
				serviceOrder.setBookTime(order.getPlanstdt().getTime());
			} else {
				serviceOrder.setIntentionTime(order.getPlanstdt().getTime());
			}
		// Audit states are reset to None on each import and rebuilt from accStatus for existing
		// orders only. '2' passes the audit, '3' also passes the financial audit, and '4' passes
		// all three and copies payment to actual payment. A new order stays at None.
		serviceOrder.setFinancialAuditState(AuditStateEnum.None.getIndex());
		serviceOrder.setAuditState(AuditStateEnum.None.getIndex());
		serviceOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());
		if (!issave) {
			if (order.getAccStatus() != null && order.getAccStatus().equals("2")) {
				// 预结算通过
				serviceOrder.setAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialAuditState(AuditStateEnum.None.getIndex());
				serviceOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());

			}
			if (order.getAccStatus() != null && order.getAccStatus().equals("3")) {
				// 终结结算通过
				serviceOrder.setAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());

				if (StringUtils.isNotEmpty(order.getContractNo())) {
				}
			}
			if (order.getAccStatus() != null && order.getAccStatus().equals("4")) {
				serviceOrder.setAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setActualPayment(serviceOrder.getPayment());
			}
		}
		if (StringUtils.isNotEmpty(order.getContractNo())) {
			// 从合同方面入手
			ContractInfoEntity contractInfoEntity = _contractInfoLogic.getContractInfoByCode(serviceOrder.getCorpId(),
					order.getContractNo());
			// A contract whose audit and financial audit have both passed forces all three states
			// to Pass, overriding the accStatus result.
			if (contractInfoEntity != null
					&& contractInfoEntity.getAuditState() != null && contractInfoEntity
							.getAuditState() == AuditStateEnum.Pass.getIndex()
					&& contractInfoEntity.getFinancialAuditState() != null && contractInfoEntity
							.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) {
					serviceOrder.setAuditState(AuditStateEnum.Pass.getIndex());
					serviceOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
					serviceOrder.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
			}

		}
		try {
			// Only new orders get the origin marker. Worker links are synced after the order is
			// stored because they need its code and id, and the cache is cleared last.
			if (issave) {
				serviceOrder.setDataFromType(DataFromTypeEnum.gomertech.getIndex());
				serviceOrder = _houseServicOrderLogic.save(serviceOrder);
			} else
				_houseServicOrderLogic.update(serviceOrder);
			saveHouseWorkerOrderLink(order, serviceOrder);
			_globalService.cleanCache(serviceOrder);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return 0;
	}
	/**
	 * Imports contract sheets (orderType 1) newest first, in pages of 100. Paging stops on an
	 * empty or short page, or once the last processed sheet that has a creation date is older than
	 * a fixed cutoff; with descending order that sheet is the oldest of its page. A page with no
	 * dated sheet leaves the previous time, and 0 keeps paging.
	 */
	private int importContractSheetOrder() {
		try {
			int pageNo = 0;
			int pageSize = 100;
			Wheres wheres3 = Wheres.where().equal("sysAccount", "LYJZ").equal("orderType", 1).orderDesc("createDate");
			long total=0;
			long endTime=TimeUtils.getYMDHMTime("2018-02-01 00:00:01");
			logger.info(" contract order start!");
			long lastOrderTime=0;
			do {
				List<SrvSheetOrderEntity> sheetOrderList = _sheetOrderDao.getSheetOrderList(SrvSheetOrderEntity.class,
						wheres3, pageNo, pageSize);
				if (sheetOrderList == null || sheetOrderList.size() < 1) {
					break;
				}
				for (SrvSheetOrderEntity order : sheetOrderList) {
					// -1000 marks a sheet whose save threw; the value shows up in the log line
					// below.
					int relt=-1000;
						try {
							relt=saveContractHouseServiceOrder(order, true);
							if(order.getCreateDate()!=null)
								lastOrderTime=order.getCreateDate().getTime();
						} catch (Exception e) {
							logger.error(e.getMessage(),e);
						}
					logger.info(" contract order {} relt: {}",order.getOrderNo(),relt);
				}
				total+=sheetOrderList.size();
				if(sheetOrderList.size()<pageSize)
					break;
				pageNo++;
			} while (lastOrderTime <=0 || endTime <=0 || lastOrderTime >=endTime);
			logger.info(" contract order count: {}",total);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return 0;
	}
	/**
	 * 将一个合同产品保存到合同
	 * 
	 * @param basContractInfo
	 * @return
	 */
	private int importContracts(final BASContractInfoEntity basContractInfo) {
		if (basContractInfo == null)
			return -1;
		try {
			// Return codes: -1 for a missing prerequisite, -100 when the referenced sheet is not a
			// contract main order (orderType 2), -11 when anything throws, and 0 on success.
			BasSrvCatelogueEntity srvProducts = getBasProduct(basContractInfo.getSrvNo());
			if (srvProducts == null) {
				logger.error("没有产品:{}", JSONUtil.obj2Json(basContractInfo));
				return -1;
			}
			// 抓取合同的主体订餐
			// 主体SheetOrder ，作用:合同状态 Status
			SrvSheetOrderEntity contractOrder = getSheetOrder(basContractInfo.getSheedId());
			if (contractOrder == null) {
				GlobalServiceImpl.ErrorLogger.error("没有合同主体订单:{} ", basContractInfo.getSrvNo());
				return -1;
			}

			if (contractOrder.getOrderType() != 2) {
				GlobalServiceImpl.ErrorLogger.error("不是合同主体订单:{}  - {}", contractOrder.getSheetId(),
						contractOrder.getContractNo());
				return -100;
			}
			// Cache reads are off here (isCache false), so the customer and address are resolved
			// again for every contract row.
			OrgUser4TelEntity orgUser = getUserBySheetOrder(contractOrder, false);
			if (orgUser == null) {
				logger.error("合同找不到客户:{}", basContractInfo.getContNO());
				return -1;
			}

			UserAddressEntity userAddress = getUserAddressWithAdd(orgUser, contractOrder, false);
			if (userAddress == null) {
				logger.error("合同找不到客户地址:{}", basContractInfo.getContNO());
				return -1;
			}

			// When the address has no area, a square-metre dictionary unit on the contract row
			// lets its service amount supply the area ×100. This change reaches the store only
			// through the address update further down, which runs while the address is still
			// modifiable or deletable.
			if (userAddress.getConstructionArea() < 1) {
				BasSysDicEntity dicUnit = getSysDic(basContractInfo.getUnit());
				if (dicUnit != null && StringUtils.isNotEmpty(dicUnit.getCaptionChn())
						&& dicUnit.getCaptionChn().equals("平方米") && basContractInfo.getSrvAMOUNT() != null) {
					userAddress.setConstructionArea(
							Math.round(basContractInfo.getSrvAMOUNT() * 100.0));
				}
			}

			// Contract state from busiStatus: '0' is new, '9' finished, '21' execute, '22' and
			// '23' abort, '-1' discarded, and anything else keeps new. A non-empty ordStatus then
			// overrides: '7' discarded, '1' new, '9' finished. equals is called on busiStatus, so
			// a null value ends in the catch with -11.
			int contractState = ContractStateEnum.news.getIndex();

			if (contractOrder.getBusiStatus().equals("0")) {
				contractState = ContractStateEnum.news.getIndex();
			} else if (contractOrder.getBusiStatus().equals("9"))
				contractState = ContractStateEnum.finished.getIndex();
			else if (contractOrder.getBusiStatus().equals("21"))
				contractState = ContractStateEnum.execute.getIndex();
			else if (contractOrder.getBusiStatus().equals("22"))
				contractState = ContractStateEnum.abort.getIndex();
			else if (contractOrder.getBusiStatus().equals("23"))
				contractState = ContractStateEnum.abort.getIndex();
			else if (contractOrder.getBusiStatus().equals("-1"))
				contractState = ContractStateEnum.discarded.getIndex();

			if (StringUtils.isNotEmpty(contractOrder.getOrdStatus())) {
				if (contractOrder.getOrdStatus().equals("7"))
					contractState = ContractStateEnum.discarded.getIndex();
				if (contractOrder.getOrdStatus().equals("1"))
					contractState = ContractStateEnum.news.getIndex();
				if (contractOrder.getOrdStatus().equals("9"))
					contractState = ContractStateEnum.finished.getIndex();
			}
			OrgPdServiceEntity orgPdProduct = getOrgPdProductWithAdd(srvProducts, false);
			if (orgPdProduct == null) {
				logger.error("合同的产品无法找到对应的我们的产品:{}", srvProducts.getSrvNo());
				return -1;
			}
			GoodsPriceEntity goodsPrice = getGoodsPriceWithAdd(contractOrder, srvProducts, false);
			if (goodsPrice == null) {
				logger.error("合同的产品无法找到对应的我们的价格:{}", srvProducts.getSrvNo());
				return -1;
			}
			// New contracts take owner, region, address and creation time from the customer and
			// address. Existing contracts keep those fields and are refreshed with the ones below.
			// The start and end times come from the main sheet, which must carry both dates.
			ContractInfoEntity contractInfo = _contractInfoLogic.getContractInfoByCode(CORP_ID, basContractInfo.getContNO());
			boolean isContractNew = false;
			if (contractInfo == null) {
				isContractNew = true;
				contractInfo = new ContractInfoEntity();
				contractInfo.setCode(basContractInfo.getContNO());
				contractInfo.setOrgId(orgUser.getOrgId());
				contractInfo.setOrgType(orgUser.getOrgType());

				contractInfo.setCorpId(CORP_ID);
				contractInfo.setUserId(orgUser.getId());
				contractInfo.setUserType(UserTypeEnum.telUser4Org.getIndex());

				contractInfo.setCountry("中国");
				contractInfo.setProvince(userAddress.getProvince());
				contractInfo.setCity(userAddress.getCity());
				contractInfo.setDistrict(userAddress.getDistrict());
				contractInfo.setAddress(userAddress.getAddress());
				contractInfo.setUserAddressId(userAddress.getId());
				contractInfo.setCommunity(userAddress.getCommunity());				
				contractInfo.setCreateTime(basContractInfo.getCreateDate().getTime());
				contractInfo.setDataFromType(DataFromTypeEnum.gomertech.getIndex());
			}
			contractInfo.setStartTime(contractOrder.getSrvStartDate().getTime());
			contractInfo.setEndTime(contractOrder.getSrvCloseDate().getTime());

			// Payment is the sum of ALL_SUM over every row with the same contract number, ×100;
			// rows of 600 and 400 give 100000. With no result the payment stays as it was.
			Wheres wheres3 = Wheres.where().equal("contNO", basContractInfo.getContNO()).equal("sysAccount", "LYJZ");
			List<BASContractInfoEntity> contractTimesList = _contractDao.getContractInfoList2(BASContractInfoEntity.class,
					wheres3, "sum(ALL_SUM) as allSUM", null, null);
			if (contractTimesList != null && contractTimesList.size() > 0) {
				contractInfo.setPayment(Math.round(contractTimesList.get(0).getAllSUM() * 100.0));
			}

			// Commission is the fix price as a percentage, so 0.5 becomes 50. A null fix price
			// gives 50.
			contractInfo.setCommissionRatio(basContractInfo.getFixPrice() == null ? 50
					: (int) Math.round(basContractInfo.getFixPrice() * 100.0));
			contractInfo.setContractState(contractState);

			contractInfo.setActualPayment(
					contractOrder.getPaidup() == null ? 0L : Math.round(contractOrder.getPaidup() * 100.0));
			// 已收清的合同标记为审核通过
			if (contractOrder.getReceivable() != null && contractOrder.getPaidup() != null) {
				// Amounts are compared after rounding to whole units: a receivable of 1200.4 and a
				// paidup of 1199.6 both round to 1200 and pass. A receivable of 0 never passes.
				long dd = Math.round(contractOrder.getReceivable());
				long dd2 = Math.round(contractOrder.getPaidup());
				if (dd > 0 && dd2 == dd) {
					contractInfo.setAuditState(AuditStateEnum.Pass.getIndex());
					contractInfo.setAuditUser(0L);
					contractInfo.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
					contractInfo.setFinancialAuditUser(0L);
				}
			}
			// The description is the main sheet's remark, cut to 250 characters.
			contractInfo.setDesc1(HomeKeepingUtils.trimString(contractOrder.getRemark(), 250));

			
			// Total and finished counts are summed over all rows of the contract. Both start at 0
			// in case the sum query returns nothing.
			contractInfo.setTotalWorkTimes(0);
			contractInfo.setFinishedTimes(0);
			Wheres wheres31 = Wheres.where().equal("contNO", basContractInfo.getContNO()).equal("sysAccount", "LYJZ");
			List<BASContractInfoEntity> contractTimesList1 = _contractDao.getContractInfoList2(BASContractInfoEntity.class,
					wheres31, "sum(CONT_TIMES) as contTimes, sum(FINISH_TIMES) as finishTIMES", null, null);
			if (contractTimesList1 != null && contractTimesList1.size() > 0) {
				contractInfo.setTotalWorkTimes(contractTimesList1.get(0).getContTimes());
				contractInfo.setFinishedTimes(contractTimesList1.get(0).getFinishTIMES());
			}
			
			// save returns the stored contract with its id, which the goods link lookup below
			// needs.
			if(isContractNew)
				contractInfo = _contractInfoLogic.save(contractInfo);
			else
				_contractInfoLogic.update(contractInfo);
			// Once a contract references the address, the address is locked against modification
			// and deletion.
			if (userAddress.getCanModify() == 1 || userAddress.getCanDelete() == 1) {
				userAddress.setCanDelete(0);
				userAddress.setCanModify(0);
				_userAddressService.update(userAddress);
			}

			boolean isGoodsSave=false;
			// 合同中多次购买相同的产品目前只对应一条记录
			ContractGoodsLinkEntity contractGoodsLink = _contractGoodsLinkLogic.getContractGoods(contractInfo.getId(),
					orgPdProduct.getId(), GoodsTypeEnum.service.getIndex());
			// New links get identity, unit, price policy, a period type taken from the row's
			// period text, one period and no intention times. Every import then overwrites counts
			// and money with the current row's values, so when several rows share a product the
			// last row processed wins.
			if (contractGoodsLink == null) {
				isGoodsSave=true;
				contractGoodsLink = new ContractGoodsLinkEntity();
				contractGoodsLink.setContractId(contractInfo.getId());
				contractGoodsLink.setGoodsId(orgPdProduct.getId());
				
				contractGoodsLink.setGoodsType(GoodsTypeEnum.service.getIndex());
				contractGoodsLink.setGoodsName(orgPdProduct.getName());
				contractGoodsLink.setPerunit(goodsPrice.getPerunit());
				contractGoodsLink.setPricePolicy(goodsPrice.getPricePolicy());
				contractGoodsLink.setTimePeriodType(getTimePeriodType(basContractInfo.getPeriod()));
				contractGoodsLink.setPeriodTimes(1);
				contractGoodsLink.setIntentionTimes("");
			}

			contractGoodsLink.setTotalWorkTimes(basContractInfo.getContTimes());
			contractGoodsLink.setFinishedTimes(basContractInfo.getFinishTIMES());

			// Money is stored ×100: service amount becomes goods value, unit price becomes actual
			// price and the one-row sum becomes goods payment. A unit price of 35.5 becomes 3550.
			contractGoodsLink
					.setGoodsValue(Math.round(basContractInfo.getSrvAMOUNT() * 100.0));
			contractGoodsLink
					.setActualPrice((int) Math.round(basContractInfo.getUnitPRICE() * 100.0));
			// 购买这个产品的金额
			contractGoodsLink
					.setGoodsPayment(Math.round(basContractInfo.getOneSUM() * 100.0));
			
			// A zero goods value is only logged; the link is still saved.
			if (contractGoodsLink.getGoodsValue() < 1) {
				GlobalServiceImpl.ErrorLogger.error("goods value is null : {}", basContractInfo.getContNO());
			}
			if(isGoodsSave)
				_contractGoodsLinkLogic.save(contractGoodsLink);
			else
				_contractGoodsLinkLogic.update(contractGoodsLink);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return -11;
		}

		return 0;
	}

	/**
	 * 增加所有的合同
	 */
	@Override
	public void importContracts() {
		// succ counts the rows whose import returned 0, and total counts all rows fetched.
		int succ=0;
		int total=0;
		try {
			int pageNo = 0;
			int pageSize = 100;
			// Rows come newest first, then by service number, in pages of 100. Paging ends on an
			// empty or short page, or once the last dated row is older than a fixed cutoff.
			Wheres wheres = Wheres.where().equal("sysAccount", "LYJZ").orderDesc("createDate").orderDesc("srvNo");
			long lastContractTime=0;
			long  endTime=TimeUtils.getYMDHMTime("2016-02-01 00:00:01");
			do {
				List<BASContractInfoEntity> lists = getContractInfoList(wheres, pageNo, pageSize);
				if(lists==null || lists.size()<1) {
					break;
				}
				for (BASContractInfoEntity info : lists) {
					if(importContracts(info)==0) {
						succ++;
					}
					if(info.getCreateDate()!=null)
						lastContractTime=info.getCreateDate().getTime();
					logger.info(" contract ok {}",info.getContNO());
				}
				total+=lists.size();
				if(lists.size()<pageSize)
					break;
				pageNo++;
			} while (lastContractTime <=0 || endTime <=0 || lastContractTime >=endTime);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		logger.info("importContracts finised: {} ,成功个数:{}",total,succ);
	}

	/**
	 * Re-imports every row of one contract number in a single unpaged query and logs each row's
	 * return code.
	 */
	@Override
	public void importContracts(final String code) {
		if(StringUtils.isEmpty(code)) {
			logger.error("合同号为null");
			return ;
		}
		Wheres wheres = Wheres.where().equal("sysAccount", "LYJZ").equal("contNO", code).orderDesc("srvNo");
		List<BASContractInfoEntity> lists = getContractInfoList(wheres, null, null);
		if(lists==null || lists.size()<1) {
			logger.error("合同号{} 没有任何信息", code);
			return ;
		}
		for(BASContractInfoEntity info:lists) {
			int ok= importContracts(info);
			logger.info(" 导入合同 {} - {} 返回结果: {}",info.getContNO(),info.getSrvName(),ok);
		}
		
	}

	/**
	 * Both maps are created in the constructor. _basSrvProductsMap holds getBasProduct results by
	 * service number.
	 */
	private Map<String, BASContractInfoEntity> _contractInfoEntityMap;
	private Map<String, BasSrvCatelogueEntity> _basSrvProductsMap;

	/**
	 * Entry point for contract sheets. The work is done by importContractSheetOrder.
	 */
	@Override
	public void importContractOrder() {
		importContractSheetOrder();
	}

	/**
	 * Refreshes only the worker links of one existing local order from its source sheet; the
	 * order's own fields are not re-imported. When several source sheets share the code, the first
	 * one is used and the count is logged.
	 */
	@Override
	public void importSheetOrder(String code) {
		HouseServiceOrderEntity serviceOrderEntity = _houseServicOrderLogic.getByCode(CORP_ID, code, false);
		if (serviceOrderEntity==null) {
			logger.info("{} 不存在",code);
			return ;
		}
		Wheres wheres3 = Wheres.where().equal("sysAccount", "LYJZ")
				.equal("orderNo", code);
		List<SrvSheetOrderEntity> sheetOrderList = _sheetOrderDao.getSheetOrderList(SrvSheetOrderEntity.class, wheres3,
				null, null);
		if(sheetOrderList==null || sheetOrderList.size()<1) {
			logger.info("{} 金麦田系统不存在该订单",code);
			return ;
		}
		
		if(sheetOrderList.size()>1) {
			logger.info("{} 金麦田系统的订单数量太多了: {}",code,sheetOrderList.size());
		}
		SrvSheetOrderEntity sheetOrder = sheetOrderList.get(0);
		
		saveHouseWorkerOrderLink(sheetOrder, serviceOrderEntity);
		_globalService.cleanCache(serviceOrderEntity);
			
	}
	@Override
	public void importSheetOrder() {
		try {

			// Imports one-off sheets (orderType 0) newest first through saveHouseServiceOrder,
			// with cache reads off. pageNo is incremented inside the call. The loop continues only
			// on full pages and only while the same cutoff condition as the other imports holds.
			Wheres wheres3 = Wheres.where().equal("sysAccount", "LYJZ").equal("orderType", 0).orderDesc("createDate");
			int pageNo = 0;
			int pageSize = 100;
			long endTime=TimeUtils.getYMDHMTime("2018-02-01 00:00:01");
			long lastOrderTime=0;
			List<SrvSheetOrderEntity> sheetOrderList;
			do {
				sheetOrderList = _sheetOrderDao.getSheetOrderList(SrvSheetOrderEntity.class, wheres3, pageNo++,
						pageSize);
				if (sheetOrderList == null || sheetOrderList.size() < 1) {
					logger.info("没有待分配的订单");
					break;
				}
				
				for (SrvSheetOrderEntity order : sheetOrderList) {
					try {
						saveHouseServiceOrder(order, false);
						if(order.getCreateDate()!=null)
							lastOrderTime=order.getCreateDate().getTime();
					} catch (Exception e) {
						logger.error(e.getMessage(),e);
					}
				}
			} while (sheetOrderList.size() >= pageSize && (lastOrderTime <=0 || endTime <=0 || lastOrderTime >=endTime));
			logger.info(" 合同服务订单 处理完成 ");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Finds or creates the base price for a catalogue service. The cache key is the service name
	 * only, and a cache hit skips product resolution. On a miss the product is resolved or created
	 * first, so a new price row belongs to a stored product. Returns null when the unit name is
	 * empty, because the price policy and unit come from it.
	 */
	GoodsPriceEntity getGoodsPriceWithAdd(final SrvSheetOrderEntity order, final BasSrvCatelogueEntity srvProducts,
			final boolean isCache) {
		if (srvProducts == null)
			return null;
		if (StringUtils.isEmpty(srvProducts.getSrvName()))
			return null;
		if (_pdPriceMap == null)
			_pdPriceMap = Maps.newConcurrentMap();
		GoodsPriceEntity price = null;
		if (isCache) {
			price = _pdPriceMap.get(srvProducts.getSrvName());
			if (price != null)
				return price;
		}
		OrgPdServiceEntity product = getOrgPdProductWithAdd(srvProducts, isCache);
		if (product == null) {
			logger.error("没有产品 {}", JSONUtil.obj2Json(srvProducts));
			return null;
		}

		int pricePolicy = 0;
		String unitName = srvProducts.getUnitName();
		if (StringUtils.isEmpty(unitName)) {
			return null;
		}
		
		// Square-metre units select home-area pricing, unless the service name contains one of the
		// listed item keywords, which selects per-item area pricing. Person-month units select
		// hourly pricing, and any other unit counts pieces.
		if (unitName.equalsIgnoreCase("平方米"))
		{
			pricePolicy = PricePolicyEnum.homeArea.getIndex();
			if (srvProducts.getSrvName().indexOf("床铺") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("除螨") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("玻璃") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("块毯") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("窗帘") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("灯具") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("石材") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("卫生间") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("厨房") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("厨卫") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("卧室") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("鞋柜") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("木地板") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();
			if (srvProducts.getSrvName().indexOf("木地板") >= 0)
				pricePolicy = PricePolicyEnum.pdArea.getIndex();

		}
		else if (unitName.equalsIgnoreCase("人月"))
			pricePolicy = PricePolicyEnum.hour.getIndex();
		else
			pricePolicy = PricePolicyEnum.count.getIndex();

		// A stored price for this product, service type, policy and one time is reused and cached.
		// Only when none exists is a new price created.
		price = _goodsPriceLogic.getGoodPrice(product.getId(), GoodsTypeEnum.service.getIndex(), pricePolicy, null, 1);
		if (price != null) {
			_pdPriceMap.put(srvProducts.getSrvName(), price);
			return price;
		}
		// A new price comes from this order's unit price ×100, so 45.8 gives 4580, or 0 when there
		// is none. Price, business price and contract price are all equal. Later sheets of the
		// same service reuse it through the cache, whatever their own price.
		Double unitePrice = order.getSrvPrice();
		double goodsUnitePrice = 0;
		if (unitePrice != null)
			goodsUnitePrice = unitePrice;
		try {
			price = new GoodsPriceEntity();
			price.setOrgId(CORP_ID);
			price.setOrgType(OrgTypeEnum.corp.getIndex());
			price.setGoodsId(product.getId());
			price.setGoodsType(GoodsTypeEnum.service.getIndex());
			price.setPricePolicy(pricePolicy);
			price.setTimes(1);
			price.setPerunit(unitName);
			price.setPrice((int) Math.round(goodsUnitePrice * 100.0));
			price.setBusinessPrice((int) Math.round(goodsUnitePrice * 100.0));
			price.setContractPrice(price.getBusinessPrice());
			price = _goodsPriceLogic.save(price);
			_pdPriceMap.put(srvProducts.getSrvName(), price);
			return price;

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Imports one non-contract sheet like saveContractHouseServiceOrder, with these differences.
	 * Paused sheets (busiStatus '4') are skipped. Address and goods fields are refreshed on every
	 * import. The description is cut to 250 characters, paidup stays as the actual payment, no
	 * service time is derived here and contract audits are not consulted. Returns -1 for a skipped
	 * or incomplete sheet and 0 otherwise, even when saving throws.
	 */
	private int saveHouseServiceOrder(final SrvSheetOrderEntity order, final boolean isCache) {
		if (order == null)
			return -1;
		if(StringUtils.isNotEmpty(order.getBusiStatus()) &&order.getBusiStatus().equals("4")) {
			logger.error("订单暂停 订单Id:{}", order.getSheetId());
			return -1;
		}
		OrgUser4TelEntity orgUser = getUserBySheetOrder(order, isCache);
		if (orgUser == null) {
			logger.error("没有用户,订单Id:{}", order.getSheetId());
			return -1;
		}
		String srvNo = order.getSrvNo();
		BasSrvCatelogueEntity srvProducts = getBasProduct(srvNo);
		if (srvProducts == null) {
			logger.error("没有产品2:{}", srvNo);
			return -1;
		}
		UserAddressEntity userAddress = getUserAddressWithAdd(orgUser, order, isCache);
		if (userAddress == null) {
			logger.error("用户没有地址:{} sheetId:{}", orgUser.getTel(), order.getSheetId());
			return -1;
		}

		// 获取产品信息 ，没有就创建
		GoodsPriceEntity goodsPrice = getGoodsPriceWithAdd(order, srvProducts, isCache);
		if (goodsPrice == null) {
			logger.error("没有产品价格2:{}", JSONUtil.obj2Json(srvProducts));
			return -1;
		}
		boolean issave=false;
		// 根据订单号找找服务订单
		HouseServiceOrderEntity serviceOrder = _houseServicOrderLogic.getByCode(CORP_ID, order.getOrderNo(), false);
		if (serviceOrder == null) {
			issave=true;
			serviceOrder = new HouseServiceOrderEntity();
			serviceOrder.setCode(order.getOrderNo());
			serviceOrder.setContractNo(order.getContractNo());
			serviceOrder.setBookTime(0L);
			serviceOrder.setIntentionTime(0L);
			
			serviceOrder.setCustomerUserId(orgUser.getId());
			serviceOrder.setCustomerUserType(UserTypeEnum.telUser4Org.getIndex());
			serviceOrder.setCustomerName(orgUser.getUserName());
			serviceOrder.setOrgId(orgUser.getOrgId());
			serviceOrder.setOrgType(orgUser.getOrgType());

			serviceOrder.setCorpId(CORP_ID);
			serviceOrder.setCreateUserid(0L);
			serviceOrder.setCreateUserType(UserTypeEnum.sys.getIndex());
			serviceOrder.setCommentScore(-1);
		}
		
		serviceOrder.setCustomerProvince(userAddress.getProvince());
		serviceOrder.setCustomerCity(userAddress.getCity());
		serviceOrder.setCustomerDistrict(userAddress.getDistrict());
		serviceOrder.setCustomerCommunity(userAddress.getCommunity());
		serviceOrder.setCustomerAddress(userAddress.getAddress());
		serviceOrder.setCustomerLat(userAddress.getLat());
		serviceOrder.setCustomerLng(userAddress.getLng());
		serviceOrder.setCustomerAddressid(userAddress.getId());

		serviceOrder.setCustomerTelephone(order.getCustMobile());

		serviceOrder.setGoodsId(goodsPrice.getGoodsId());
		serviceOrder.setGoodsType(GoodsTypeEnum.service.getIndex());
		
		serviceOrder.setGoodsName(srvProducts.getSrvName());
		
		serviceOrder.setPricePolicy(goodsPrice.getPricePolicy());

		serviceOrder.setGoodsValue(order.getSrvAmount() == null ? 0L : Math.round(order.getSrvAmount() * 100.0));
		serviceOrder.setCanModifyGoodsValue(0);
		
		serviceOrder.setCommentScore(-1);
		serviceOrder.setOrderProgress(getOrderState(order.getBusiStatus()));
		serviceOrder.setAuditState(AuditStateEnum.None.getIndex());
		serviceOrder.setPerunit(goodsPrice.getPerunit());

		serviceOrder.setDesc1(HomeKeepingUtils.trimString(order.getRemark(),250));

		serviceOrder.setCommissionRatio(50);
		if (order.getEmpCalcMode() != null && order.getEmpCalcMode() == 1)
			serviceOrder.setCommissionRatio(
					order.getFixPrice() == null ? 50 : (int) Math.round(order.getFixPrice() * 100.0));

		// A null srvPrice or srvAmount is stored as 0. The goodsValue above is set again here.
		serviceOrder.setActualPrice(order.getSrvPrice() == null ? 0 : (int) Math.round(order.getSrvPrice() * 100.0));
		serviceOrder.setGoodsValue(
				order.getSrvAmount() == null ? 0L : Math.round(order.getSrvAmount() * 100.0));
		serviceOrder.setPayment(order.getOutputValue() == null ? 0L : Math.round(order.getOutputValue() * 100.0));

		serviceOrder.setActualPayment(order.getPaidup() == null ? 0L : Math.round(order.getPaidup() * 100.0));
		
		// When no output value was given, payment falls back to amount × unit price × 100, so 2.5
		// units at 40 gives 10000.
		if(serviceOrder.getPayment()<1 && order.getSrvAmount()!=null && order.getSrvPrice()!=null) {
			serviceOrder.setPayment(Math.round((order.getSrvAmount()*order.getSrvPrice())*100.0));
		}
		
		
		serviceOrder.setCreateTime(order.getCreateDate().getTime());
		if(order.getUseTime()!=null) {
			serviceOrder.setEstimatedServiceTime((int)Math.round(order.getUseTime() *60));
		}
		serviceOrder.setBookTime(0L);
		serviceOrder.setIntentionTime(0L);
		if (order.getPlanstdt() != null)
			if (order.getIsComfirmTime() != null && order.getIsComfirmTime() == 1) {
				serviceOrder.setBookTime(order.getPlanstdt().getTime());
			} else {
				serviceOrder.setIntentionTime(order.getPlanstdt().getTime());
			}
		// Audit states are rebuilt as in the contract import, except that accStatus '4' leaves the
		// actual payment alone.
		serviceOrder.setFinancialAuditState(AuditStateEnum.None.getIndex());
		serviceOrder.setAuditState(AuditStateEnum.None.getIndex());
		serviceOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());
		if (!issave) {
			if (order.getAccStatus() != null && order.getAccStatus().equals("2")) {
				// 预结算通过
				serviceOrder.setAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialAuditState(AuditStateEnum.None.getIndex());
				serviceOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());

			}
			if (order.getAccStatus() != null && order.getAccStatus().equals("3")) {
				// 终结结算通过
				serviceOrder.setAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialVerificationState(AuditStateEnum.None.getIndex());

				if (StringUtils.isNotEmpty(order.getContractNo())) {
				}
			}
			if (order.getAccStatus() != null && order.getAccStatus().equals("4")) {
				serviceOrder.setAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
				serviceOrder.setFinancialVerificationState(AuditStateEnum.Pass.getIndex());
			}
		}
		try {
			if (issave) {
				serviceOrder.setDataFromType(DataFromTypeEnum.gomertech.getIndex());
				serviceOrder = _houseServicOrderLogic.save(serviceOrder);
			} else
				_houseServicOrderLogic.update(serviceOrder);
			saveHouseWorkerOrderLink(order, serviceOrder);
			_globalService.cleanCache(serviceOrder);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return 0;
	}

	/**
	 * 将金麦田的员工导入为家政工
	 */
	private HouseWorkerUserEntity importHouseWorker(final BASUserObjEntity userObjEntity) {
		try {
			if (userObjEntity == null)
				return null;
			// Rows without a mobile, id card or name are skipped, as are rows whose department
			// code is the excluded literal. These return null and are not counted as imported.
			if (StringUtils.isEmpty(userObjEntity.getMobile()) || StringUtils.isEmpty(userObjEntity.getIdCard())
					|| StringUtils.isEmpty(userObjEntity.getObjectName()))
				return null;
			String shopName = userObjEntity.getDepartmentName();
			String shopCode = userObjEntity.getDepartmentNo();
			if (StringUtils.isNotEmpty(shopCode)) {
				if (shopCode.equals("JTFW"))
					return null;
			}

			// The worker's org is the shop named by the department, created if needed, or the
			// corporation when no shop resolves.
			long orgId = CORP_ID;
			int orgtype = OrgTypeEnum.corp.getIndex();
			ShopInfoEntity shop = getShopWithAdd(shopName, shopCode);
			if (shop != null) {
				orgId = shop.getId();
				orgtype = OrgTypeEnum.shop.getIndex();
			}
			boolean issave = false;
			// The lookup bypasses the cache so an existing worker is read fresh. Id card and
			// mobile are set only on new workers; all other fields are overwritten on every
			// import.
			HouseWorkerUserEntity houswWorker = getHouseWorker(userObjEntity.getMobile(), false);
			if (houswWorker == null) {
				issave = true;
				houswWorker = new HouseWorkerUserEntity();
				houswWorker.setIdCard(userObjEntity.getIdCard());
				houswWorker.setMobile(userObjEntity.getMobile());
				houswWorker.setDeleteTime(0L);
			}
			houswWorker.setOrgId(orgId);
			houswWorker.setOrgType(orgtype);
			houswWorker.setCorpId(CORP_ID);
			houswWorker.setUserName(userObjEntity.getObjectName());

			houswWorker.setSex(HomeKeepingUtils.getSexType(userObjEntity.getSex()));
			houswWorker.setCountry("中国");
			houswWorker.setProvince("四川省");
			houswWorker.setCity("成都市");
			houswWorker.setDistrict(
					StringUtils.isEmpty(userObjEntity.getDistrict()) ? "高新区" : userObjEntity.getDistrict());
			houswWorker.setCreateUserId(0L);
			houswWorker.setCreateUserType(UserTypeEnum.sys.getIndex());
			houswWorker.setHomeAddress(userObjEntity.getAddress());
			houswWorker.setIdCardAddress(userObjEntity.getRegAddress());
			// Employee type is official by default and outgoing when objectStatus is 19. It is
			// part-time when the detail type is '13', and because the detail type is checked last,
			// part-time wins when both apply.
			houswWorker.setEmployeeType(EmployeeTypeEnum.official.getIndex());
			if (userObjEntity.getObjectStatus() !=null) {
				if(userObjEntity.getObjectStatus()==19)
					houswWorker.setEmployeeType(EmployeeTypeEnum.outgoing.getIndex());
			}
			
			if (userObjEntity.getObjectDetialType()!=null) {
				if(userObjEntity.getObjectDetialType().equals("13"))
					houswWorker.setEmployeeType(EmployeeTypeEnum.partTime.getIndex());
			}
			
			// Induction and creation times use the source creation date, or now when there is
			// none, so undated workers get a new time on every import.
			houswWorker.setInductionTime(
					userObjEntity.getCreateDt() == null ? System.currentTimeMillis() : userObjEntity.getCreateDt().getTime());
			houswWorker.setCreateTime(
					userObjEntity.getCreateDt() == null ? System.currentTimeMillis() : userObjEntity.getCreateDt().getTime());
			houswWorker.setJobName("保洁");
			if (issave)
				houswWorker = _houseWorkerLoigc.save(houswWorker);
			else
				_houseWorkerLoigc.update(houswWorker);
			// putIfAbsent leaves an earlier cached worker for this mobile in place.
			if (houswWorker != null)
				_houseWorkerUserMap.putIfAbsent(houswWorker.getMobile(), houswWorker);
			logger.info("已经添加家政工:{} - {} - {}", houswWorker.getUserName(), houswWorker.getMobile(), shopName);
			return houswWorker;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 得到一个金麦田系统的用户，根据 用户id得到
	 * 
	 * @param objectId
	 * @return
	 */
	BASUserObjEntity getBasUserObject(final String objectId) {
		// Uncached twin of getUserObject: it runs the same query and duplicate check, without
		// reading or filling the map.
		if (StringUtils.isEmpty(objectId))
			return null;
		try {
			Wheres wheres2 = Wheres.where().equal("sysAccount", "LYJZ").equal("objectId", objectId);
			List<BASUserObjEntity> userList = getUserList(wheres2, 0, 3);
			if (userList == null || userList.isEmpty())
				return null;
			Preconditions.checkArgument(userList.size() < 2);
			return userList.get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void importHouseWorker() {
		try {
			// Source users with objectType '1', ordered by mobile descending, are imported in
			// pages of 100 until a short or empty page. succ counts the non-null results.
			Wheres wheres2 = Wheres.where().equal("sysAccount", "LYJZ").equal("objectType", "1").orderDesc("mobile");
			int pageNo = 0;
			int pageSize = 100;
			long total;
			int succ=0;
			List<BASUserObjEntity> userList;
			total=0;
			do {
				userList = getUserList(wheres2, pageNo, pageSize);
				if (userList == null || userList.size() < 1)
					break;
				for (BASUserObjEntity user : userList) {
					if (importHouseWorker(user) != null)
						succ++;
				}
				pageNo++;
				total += userList.size();
			} while (userList.size() >= pageSize);
			logger.info("import total: {} 成功个数: {}",total,succ);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void modifyHouseWorkerOrder() {
		// Walks all local worker-order links of the corporation newest first, 400 at a time. Each
		// link is re-synced from its worker, its service order and, for source-origin links, its
		// booking. Links whose mobile matches no worker are skipped without any update.
		Wheres wheres = Wheres.where().equal("corpId", CORP_ID).orderDesc("createTime");
		Integer pageNum = 0;
		Integer pageSize = 400;
		List<HouseWorkerOrderLinkEntity> lists;
		do {
			lists = _houseWorkerOrderLinkLogic.findWhere(HouseWorkerOrderLinkEntity.class, wheres, pageNum++, pageSize);
			if (lists == null || lists.size() < 1) {
				break;
			}
			for (HouseWorkerOrderLinkEntity linkEntity : lists) {
				//TODO:需要判断是否修改家政工表?
				HouseWorkerUserEntity houseWorker=getHouseWorker(linkEntity.getHouseWorkerMobile(), true);
				if(houseWorker==null)
					continue;
				linkEntity.setOrgId(houseWorker.getOrgId());
				linkEntity.setOrgType(houseWorker.getOrgType());
				HouseServiceOrderEntity houseServiceOrder = _houseServicOrderLogic.getByCode(CORP_ID,
						linkEntity.getOrderCode(), true);
				if (houseServiceOrder != null) {
					linkEntity.setAuditTime(houseServiceOrder.getAuditTime());
					linkEntity.setAuditUser(houseServiceOrder.getAuditUser());
					linkEntity.setAuditState(houseServiceOrder.getAuditState());
					linkEntity.setFinancialAuditState(houseServiceOrder.getFinancialAuditState());
					linkEntity.setFinancialAuditTime(houseServiceOrder.getFinancialAuditTime());
					linkEntity.setFinancialAuditUser(houseServiceOrder.getFinancialAuditUser());
					linkEntity.setBookTime(houseServiceOrder.getBookTime());
				}
				// Only links that came from the source and have a service order read their booking
				// again, by order code and worker mobile. Missing start or end times are stored as
				// 0.
				if (houseServiceOrder != null 
						&& linkEntity.getDataFromType()!=null 
						&& linkEntity.getDataFromType()==DataFromTypeEnum.gomertech.getIndex()) {
					SrvEmpBookingEntity srvEmpBookingEntity = getSrvBooking(houseServiceOrder.getCode(),
							linkEntity.getHouseWorkerMobile());
					if (srvEmpBookingEntity != null) {
						long downTime = srvEmpBookingEntity.getDownDatetime() == null ? 0
								: srvEmpBookingEntity.getDownDatetime().getTime();
						long upTime = srvEmpBookingEntity.getUpWorkDatetime() == null ? 0
								: srvEmpBookingEntity.getUpWorkDatetime().getTime();
						linkEntity.setStartWorkTime(upTime);

						linkEntity.setCompleteWorkTime(downTime);

						// A chief booking with both times positive sets the order's service time
						// in minutes, so 9:00 to 11:30 gives 150. A negative span becomes 0.
						if (srvEmpBookingEntity.getSheetDuty() != null && srvEmpBookingEntity.getSheetDuty() == 1
								&& downTime > 0 && upTime > 0) {
							Long serverTime = (downTime - upTime) / TimeUnit.MINUTES.toMillis(1);
							houseServiceOrder.setServiceTime(serverTime.intValue() > 0 ? serverTime.intValue() : 0);
							logger.info("服务订单:{} 服务时长:{}分钟", houseServiceOrder.getCode(), serverTime);

							_houseServicOrderLogic.update(houseServiceOrder);
						}
					}
				}
				// The link is updated whether or not a booking was found.
				_houseWorkerOrderLinkLogic.update(linkEntity);
			}
		} while (lists.size() >= pageSize);
		logger.info("家政工订单更改 结束");

	}

	@Override
	public void importOrder(String code) {
		if(StringUtils.isEmpty(code)) {
			logger.info("订单号为null");
			return ;
		}
	}

	/**
	 * 查询执行中合同对应的订单，如果不足就生成订单
	 */
	@Override
	public void createRemainingContractOrder() {
		// Pages all corporation contracts newest first, 400 at a time, and keeps only those in the
		// execute state. A contract with a null state is logged and skipped.
		Wheres wheres = Wheres.where().equal("corpId", CORP_ID).orderDesc("createTime");
		Integer pageNum = 0;
		Integer pageSize = 400;
		List<ContractInfoEntity> lists;
		int contractCount=0;
		do {
			lists = _contractInfoLogic.findWhere(ContractInfoEntity.class, wheres, pageNum++, pageSize);
			if (lists == null || lists.size() < 1) {
				break;
			}
			for (ContractInfoEntity info : lists) {
				//找到这个合同是实施中的合同
				if(info.getContractState()==null) {
					logger.error("合同:{} 无状态",info.getCode());
					continue ;
				}else {
					if(info.getContractState()!=ContractStateEnum.execute.getIndex())
						continue ;
				}
				
				//获取合同中的所有明细
				List<ContractGoodsLinkEntity> goodsList = _contractGoodsLinkLogic.getGoodsList(info.getId());
				if(goodsList==null||goodsList.isEmpty())
					continue ;
				// Goods links without a total or finished count are logged and skipped, because
				// the shortfall cannot be computed.
				for(ContractGoodsLinkEntity linkEntity:goodsList) {
					//这个明细的数据有效
					if(linkEntity.getTotalWorkTimes()==null) {
						logger.error("合同:{} 商品:{} 没有总次数", info.getCode(),linkEntity.getGoodsName());
						continue ;
					}else {
						if(linkEntity.getFinishedTimes()==null) {
							logger.error("合同:{} 商品:{}  没有完成次数", info.getCode(),linkEntity.getGoodsName());
							continue ;
						}
					}
					
					//开始查询多少订单未完成,计算方法，订单明细总量-完成数量-未完成订单数量
					Wheres wheres4 = Wheres.where().equal("contractNo", info.getCode())
							.equal("goodsId", linkEntity.getGoodsId())
							.equal("goodsType", linkEntity.getGoodsType());
					// Open orders are this contract's orders for these goods whose progress is
					// none, wait_sure, sured or working. Cancelled, discarded and finished orders
					// are not counted.
					wheres4=wheres4.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
							.orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
							.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
							.orEqual("orderProgress", Order4ProgressEnum.working.getIndex()));
					
					Long ordercount22 = _houseServicOrderLogic.getWhereCount(HouseServiceOrderEntity.class, wheres4);
					// Shortfall = total − finished − open. Total 12, finished 7 and 3 open give 2
					// new orders, and a result of 0 or less creates none.
					int diff=linkEntity.getTotalWorkTimes()-linkEntity.getFinishedTimes()-ordercount22.intValue();
					if(diff<1)
						continue ;
					
					// Customer and address are loaded once per goods link and passed to each
					// createContractOrder call. They are not null-checked here.
					OrgUserEntity orgUser = _userLogic.getOrgUser(info.getUserId(), info.getUserType(), true);
					UserAddressEntity userAddress = _userAddressService.get(info.getUserAddressId());

					for(int i=0;i<diff;i++) {
						_contractInfoLogic.createContractOrder(info, orgUser, userAddress, linkEntity);
					}
					logger.info("合同{} 新订单个数:{}",info.getCode(),diff);
					// contractCount grows once per goods link that received orders, so a contract
					// with two such links counts twice.
					contractCount++;
				}
				
			}
		} while (lists.size() >= pageSize);
		logger.info("新生成订单的合同数量:{}",contractCount);
	}
}
