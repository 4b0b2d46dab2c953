/*
 * Abstract base for API controllers that holds the injected business logic services and shares
 * helper routines among them. The helpers look up the shop ids of a corp, build WeChat OAuth
 * redirect URLs, turn a contract and one of its goods lines into a new unsaved service order, and
 * decode uploaded file names. Address helpers fill in linked organisation names, wrap addresses in
 * view objects with optional worker links, and push a changed address into open orders and
 * contracts before clearing caches. Most helpers catch and log their own exceptions and return
 * empty results rather than failing the request.
 */
package com.obbedex.housekeeping.webapi.api.controller;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.module.user.address.vo.AddressWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webapi.service.global.IMyAppService;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.wechat.IWechat4WebLogic;

import java.net.URI;
import java.net.URLDecoder;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ApiBaseController extends BaseController
{
	protected static final Logger _baseLogger2 = LoggerFactory.getLogger(ApiBaseController.class);
	
	@Inject
	protected IShopLogic _shopLogic;
	@Inject
	protected ICorpInfoLogic _corpLogic;
	@Inject
	protected IUserLogic _userLogic;
	@Inject
	protected IHouseServiceOrderLogic _houseWorkerOrderLogic;

	@Inject
	protected IWechat4WebLogic _wechatLogic;
	@Inject
	protected IMyAppService _appService;
	@Inject
	@Named("APP.GLOBAL.CONF")
	protected ImmutableMap<String, String> _conf;
	@Inject
	IOrderLogic _orderLogic;	
	@Inject
	protected IAddressWorkerLinkDBLogic _addressWorkerLinkLogic;
	@Inject
	protected IContractInfoDBLogic _contractLogic;
	@Inject
	protected IUserAddressLogic _orgUserAddressLogic;
	
	
	/**
	 * Returns an empty list unless orgType equals the corp index and both arguments are non-null;
	 * a null result from the corp logic also yields an empty list. The list is freshly created and
	 * mutable.
	 */
	protected List<Object> getShopIdFromCorpList(Integer orgType,Long orgId)
	{
		if(orgType==null||orgId==null||orgType!=OrgTypeEnum.corp.getIndex())
		{
			return Lists.newArrayList();
		}
		
		List<Object> shopIdList = Lists.newArrayList();
		List<Long> shopId2List = this._corpLogic.getShopIds(orgId);
		if(shopId2List!=null)
		{
			shopIdList.addAll(shopId2List);
		}
		return shopIdList;
	}
	
	protected URI getAuthorURLByCompnent(HttpRequest request,String componetAppId,String authAppId,String host,String scope)throws Exception
	{
		URI requesturi = request.getUri().getRequestUri();
		if(StringUtils.isEmpty(host))
		{
			// A blank host falls back to the weixin.server.host config entry, or to the built-in
			// default when that key is absent.
			host = _conf.getOrDefault("weixin.server.host", "openwechat.example");
		}
		
		host=StringUtils.trim(host);
		
		if(StringUtils.isEmpty(scope))
		{
			scope="snsapi_base"; //静默授权
		}
		String requestStr = requesturi.toString();
		// String.replace swaps every occurrence of the original host text in the URI string, not
		// only the authority part.
		String newurl=requestStr.replace(requesturi.getHost(), host);
		return getAuthorURLByCompnent(newurl,componetAppId,authAppId,scope);
	}
	/**
	 * Asks the component proxy for componetAppId to build the user authorization URL for
	 * authAppId, always using the fixed state value STATE; a malformed result throws
	 * URISyntaxException to the caller.
	 */
	protected URI getAuthorURLByCompnent(String redirectUri, String componetAppId,String authAppId,String scope)throws Exception
	{
		String authURL = _wechatLogic.getComponentProxy().component(componetAppId).getUserAuthorizationURL(authAppId,redirectUri, scope, "STATE");
		URI redirect = new URI(authURL);
		return redirect;
	}	
	
	/**
	 * Returns null if either argument is missing. Otherwise customer, salesman and address fields
	 * come from the contract, goods fields come from the single goods line, and the order starts
	 * unpaid, paid by contract, with progress none and creation time now; nothing is saved here.
	 */
	protected HouseServiceOrderEntity createServiceOrderByContractInfo(ContractInfoEntity contractInfo,ContractGoodsLinkEntity contractGoods)
	{
		if(contractInfo==null||contractGoods==null)
		{
			return null;
		}
		
		HouseServiceOrderEntity houseWorkerOrderEntity = new HouseServiceOrderEntity();
		houseWorkerOrderEntity.setOrgId(contractInfo.getOrgId());
		houseWorkerOrderEntity.setOrgType(contractInfo.getOrgType());
		houseWorkerOrderEntity.setDeleteTime(0L);
		houseWorkerOrderEntity.setBookTime(0L);
		houseWorkerOrderEntity.setBookFrom(PlatformTypeEnum.sys.getIndex());
		houseWorkerOrderEntity.setBookSureTime(0L);
		houseWorkerOrderEntity.setEorderCode(null);// 外卖ID
		houseWorkerOrderEntity.setContractNo(contractInfo.getCode());// 合同ID
		//销售
		houseWorkerOrderEntity.setSalesmanUserId(contractInfo.getSalesmanUserId());
		houseWorkerOrderEntity.setSalesmanUserType(contractInfo.getSalesmanUserType());
		houseWorkerOrderEntity.setSalesmanUserName(contractInfo.getSalesmanUserName());
		houseWorkerOrderEntity.setBpId(null);// 合作ID
		houseWorkerOrderEntity.setGoodsId(contractGoods.getGoodsId());
		houseWorkerOrderEntity.setGoodsType(contractGoods.getGoodsType());
		houseWorkerOrderEntity.setGoodsName(contractGoods.getGoodsName());
		houseWorkerOrderEntity.setGoodsCategory(contractGoods.getGoodsCategory());
		houseWorkerOrderEntity.setGoodsValue(contractGoods.getGoodsValue());
		houseWorkerOrderEntity.setPerunit(contractGoods.getPerunit());
		houseWorkerOrderEntity.setSpecs(contractGoods.getSpecs());
		houseWorkerOrderEntity.setCanModifyGoodsValue(0);
		houseWorkerOrderEntity.setPricePolicy(contractGoods.getPricePolicy());
		houseWorkerOrderEntity.setCommissionRatio(contractInfo.getCommissionRatio());
		houseWorkerOrderEntity.setDispatchTime(null);
		houseWorkerOrderEntity.setCustomerUserId(contractInfo.getUserId());
		houseWorkerOrderEntity.setCustomerUserType(contractInfo.getUserType());
		houseWorkerOrderEntity.setCustomerProvince(contractInfo.getProvince());
		houseWorkerOrderEntity.setCustomerCity(contractInfo.getCity());
		houseWorkerOrderEntity.setCustomerDistrict(contractInfo.getDistrict());
		houseWorkerOrderEntity.setCustomerAddress(contractInfo.getAddress());
		houseWorkerOrderEntity.setCustomerLat(0L);// TODO 具体地址
		houseWorkerOrderEntity.setCustomerLng(0L);// TODO 具体地址
		houseWorkerOrderEntity.setCustomerCommunity(contractInfo.getCommunity());
		houseWorkerOrderEntity.setCustomerAddressid(contractInfo.getUserAddressId());
		houseWorkerOrderEntity.setCustomerCode(null);
		houseWorkerOrderEntity.setPayStatus(OrderPayStatusEnum.PAY_NOTPAY.getIndex());
		houseWorkerOrderEntity.setPayType(PayTypeEnum.PAY_Contract.getIndex());
		houseWorkerOrderEntity.setCreateTime(System.currentTimeMillis());
		houseWorkerOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());//无需过程
		// Joins district and address with no separator, so district A1 with address Road 2 gives
		// A1Road 2; a null part appears as the text null.
		houseWorkerOrderEntity.setCustomerFormatAddress(contractInfo.getDistrict()+contractInfo.getAddress());
		houseWorkerOrderEntity.setSettlementMethod(contractInfo.getSettlementMethod());
		return houseWorkerOrderEntity;
	}
	
	/**
	 * Takes the name from the part headers and URL-decodes it as UTF-8, so a+b%20c.txt becomes a b
	 * c.txt; if decoding throws, the raw name is returned.
	 */
	protected String getUploadFileName(InputPart inputPart)
	{
		MultivaluedMap<String, String> header = inputPart.getHeaders();
		String uploadfile=getFileName(header);
		try
		{
			String fileName = URLDecoder.decode(uploadfile, "UTF-8");
			return fileName;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return uploadfile;
	}
	
	
	/**
	 * 填充地址关联的合作方及机构名称
	 * @param addressentityList
	 */
	protected void addressLinkOrg(List<UserAddressEntity> addressentityList)
	{
		// For each address, two organisation lookups fill in the business partner name and the
		// linked organisation name, using an empty string when nothing is found. An exception is
		// logged and ends the loop, so later addresses keep their previous names.
		if(addressentityList==null||addressentityList.isEmpty())
		{
			return;
		}
		try
		{
			for(UserAddressEntity useraddress:addressentityList)
			{
				OrgInfoEntity linkBPOrg = _orgLogic.getOrgInfo(OrgTypeEnum.businessPartners.getIndex(), useraddress.getLinkbpId(), true);
				String linkBPName = linkBPOrg==null?"":linkBPOrg.getName();
				useraddress.setLinkBPName(linkBPName);

				OrgInfoEntity linkOrg = _orgLogic.getOrgInfo(useraddress.getLinkOrgType(), useraddress.getLinkOrgId(), true);
				String linkOrgName = linkOrg!=null?linkOrg.getName():"";
				useraddress.setLinkOrgName(linkOrgName);
				
			}
		}
		catch(Exception e)
		{
			_baseLogger2.error(e.getMessage(),e);
		}
	}
	
	
	/**
	 * Wraps each worker link in a view object and copies in the matching org user's details. A
	 * null id, no links, or any exception yields an empty list, and partial results are discarded.
	 */
	protected List<AddressWorkerLinkVO>  getAddressWorkerLinkList(Long addressId)
	{
		if(addressId==null)
		{
			return Lists.newArrayList();
		}
		try
		{
			List<AddressWorkerLinkEntity> lists = _addressWorkerLinkLogic.getLinkList(addressId);
			if(lists==null||lists.size()<1)
			{
				return Lists.newArrayList();
			}
			List<AddressWorkerLinkVO> volist = Lists.newArrayList();
			for(AddressWorkerLinkEntity link:lists)
			{
				AddressWorkerLinkVO vo = new AddressWorkerLinkVO(link);
				OrgUserEntity  orgUser = _userLogic.getOrgUser(link.getUserId(), link.getUserType(), true);
				vo.copyOrgUerInfo(orgUser);
				volist.add(vo);
			}
			return volist;
		}
		catch(Exception e)
		{
			_baseLogger2.error(e.getMessage(),e);
		}
		return Lists.newArrayList();
	}
	
	/**
	 * When workerLink is true each address costs an extra link query plus one user lookup per
	 * link. Any exception discards the whole result and returns an empty list.
	 */
	public  List<UserAddressVO> createUserAddressVOList(List<UserAddressEntity> addressentityList,boolean workerLink)
	{
		if(addressentityList==null||addressentityList.size()<1)
		{
			return Lists.newArrayList();
		}
		try
		{
			List<UserAddressVO> voList = Lists.newArrayList();
			for(UserAddressEntity addressitem:addressentityList)
			{
				UserAddressVO useraddressvo = new UserAddressVO(addressitem);
				if(workerLink)
				{
					List<AddressWorkerLinkVO> alinkvoList = getAddressWorkerLinkList(addressitem.getId());
					useraddressvo.setWorkerLinkList(alinkvoList);
				}
				voList.add(useraddressvo);
			}
			return voList;
		}
		catch(Exception e)
		{
			_baseLogger2.error(e.getMessage(),e);
		}
		return Lists.newArrayList();
	}
	
	/**
	 * 修改订单地址
	 * @param userAddress
	 * @param serviceOrderEntity
	 */
	protected void modifyServiceOrderAddress(UserAddressEntity userAddress,HouseServiceOrderEntity serviceOrderEntity)
	{
		// Starts from the copy made by cloneEntityOnlyId and sets only the eight address fields,
		// including lat and lng from the address, before updating. The cached entry for that order
		// is then cleaned.
		HouseServiceOrderEntity updateOrder =(HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(serviceOrderEntity);
		updateOrder.setCustomerAddress(userAddress.getAddress());
		updateOrder.setCustomerProvince(userAddress.getProvince());
		updateOrder.setCustomerCity(userAddress.getCity());
		updateOrder.setCustomerDistrict(userAddress.getDistrict());
		updateOrder.setCustomerCommunity(userAddress.getCommunity());
		updateOrder.setCustomerLat(userAddress.getLat());
		updateOrder.setCustomerLng(userAddress.getLng());
		updateOrder.setCustomerAddressid(userAddress.getId());
		_houseWorkerOrderLogic.update(updateOrder);
		_globalService.cleanCache(updateOrder);
	}
	
	
	/**
	 * 修改用户地址
	 * @param userAddressParam
	 */
	protected void userAddressModified(UserAddressEntity userAddressParam)
	{
		// The address is re-read by id, so the stored values are propagated rather than those in
		// the parameter.
		if(userAddressParam==null)
		{
			return;
		}
		//TODO Async Run
		UserAddressEntity userAddress = (UserAddressEntity)_orgUserAddressLogic.get(userAddressParam.getId());
		
		try
		{
			//如果校验地址 latlng 是否有效
			if(HomeKeepingUtils.isValidLatLng(userAddress.getLat(), userAddress.getLng()))
			{
			
			// Bulk-updates every order at this address whose progress is not finished. The whole
			// order cache is dropped because any number of rows may change.
			Wheres wheres = Wheres.where()
					.equal("customerAddressid", userAddress.getId())
					.notEqual("orderProgress", Order4ProgressEnum.finished.getIndex())
					;
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setCustomerLng(userAddress.getLng());
			param.setCustomerLat(userAddress.getLat());
			param.setCustomerProvince(userAddress.getProvince());
			param.setCustomerCity(userAddress.getCity());
			param.setCustomerDistrict(userAddress.getDistrict());
			param.setCustomerAddress(userAddress.getAddress());
			_houseWorkerOrderLogic.update2(param, wheres);
			_houseWorkerOrderLogic.delAllCache();
			}
		}
		catch(Exception  e)
		{
			_baseLogger2.error(e.getMessage(),e);
		}
		
		// Kept in its own try so a failed order update does not stop contracts from being updated.
		try
		{
			// Contracts at this address that are not finished get the four text address fields;
			// contracts carry no lat or lng here.
			Wheres wheresContract = Wheres.where()
					.equal("userAddressId", userAddress.getId())
					.notEqual("contractState", ContractStateEnum.finished.getIndex())
					;
			ContractInfoEntity param = new ContractInfoEntity();
			
			param.setProvince(userAddress.getProvince());
			param.setCity(userAddress.getCity());
			param.setDistrict(userAddress.getDistrict());
			param.setAddress(userAddress.getAddress());
			_contractLogic.update2(param, wheresContract);
			_contractLogic.delAllCache();
		}
		catch(Exception  e)
		{
			_baseLogger2.error(e.getMessage(),e);
		}
		//全部需要清除
		_userLogic.clearCache();
	}
}
