/*
 * Lists WeChat-registered customers for a page request and exports them to spreadsheet rows.
 * findList follows the same steps as the phone-user list: it reads a JSON query, settles the
 * organisation scope, builds a Wheres condition, and calls the DAO mapper once for the total count
 * and once for the page. Each entity then becomes an OrgUser4WechatVO. Each row is filled in with
 * its organisation name, WeChat account, wallet, addresses, an optional count of phone users
 * sharing its member phone, and salesman data, so every listed user costs several lookups. The
 * static header and data writers share one seven-column layout.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4WechatVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesUserInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserWalletInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class WechatUserBaseController extends ApiBaseController {
	@Inject
	protected IOrgUser4WechatLogic _orgUser4WechatLogic;
	@Inject
	protected IUserAddressLogic _orgUserAddressLogic;
	
	@Inject
	protected IWeixinAccountLogic _wechatAccountLogic;
	
	@Inject
	protected IUserWalletInfoDBLogic _userWalletLogic;
	
	@Inject
	protected IOrgUser4TelLogic _orgUser4TelLogic;
	@Inject
	ISalesUserInfoDBLogic _salesuserLogic;
	
	/**
	 * Returns false, with code -1 and a parameter-error message, only when orgId or orgType is
	 * still null; otherwise it fills voList and the count on msg and returns true. pageNum
	 * defaults to 0 and pageSize to AppConstant.PAGE_MAX_SIZE.
	 */
	public boolean findList(PlatformUserEntity loginUser,String queryString, List<OrgUser4WechatVO> voList,ListMsgResponse msg){
		JSONObject queryObj = JSONObject.parseObject(queryString);
		Integer pageNum = (Integer) queryObj.getOrDefault("pageNum",0);
		Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE));
		Long orgId = queryObj.getLong("orgId");
		Integer orgType = queryObj.getInteger("orgType");
		String userName = queryObj.getString("userName");
		String name = queryObj.getString("name");
		// A non-empty name overrides userName, so either key can carry the fuzzy name filter.
		if(StringUtils.isNotEmpty(name)) {
			userName = name;
		}
		Long BPID = queryObj.getLong("BPID");
		String weixinId = queryObj.getString("weixinId");
		String search = queryObj.getString("search");
		String telephone = queryObj.getString("telephone");//查询绑定的电话号码
		Long createUserId = queryObj.getLong("createUserId");
		Integer createUserType = queryObj.getInteger("createUserType");
		
		//筛选条件 Begin
		Integer userState = queryObj.getInteger("userState");
		String province = queryObj.getString("province");
		String city = queryObj.getString("city");
		String district = queryObj.getString("district");
		String community = queryObj.getString("community");
		String address = queryObj.getString("address");
		//筛选条件 End
		
		Integer isBindTel = queryObj.getInteger("isBindTel");//是否已绑定电话号码  有值:1 是 查有绑定电话号码的，否则，查全部
		
		//分配人员
		Long salesUserId = queryObj.getLong("salesUserId");
		Integer salesUserType = queryObj.getInteger("salesUserType");
		// For a shop login, the orgId and orgType from the query are replaced by the login's own
		// shop values.
		if(loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
			orgId = loginUser.getOrgId();
			orgType = loginUser.getOrgType();
		}
		if(orgId == null || orgType == null) {
			msg.setCode((long)-1);
			msg.setMsg("参数错误");
			return false;
		}
		// BPID is taken from the effective orgType, after the null check and after the shop
		// override. So a shop login never derives BPID from orgId here, unlike the phone-user
		// list, which checks the login's type.
		if(orgType == OrgTypeEnum.businessPartners.getIndex()) {
			BPID = orgId;
		}
		// No deleteTime condition is added here. The telephone filter must match memberTel
		// exactly, and sorting is by orgType, orgId and then id, all descending.
		Wheres where = Wheres.where()
				.equal("corpId", loginUser.getCorpId())
				.equal("userState", userState)
				.equal("createUserId", createUserId)
				.equal("createUserType", createUserType)
				.equal("salesUserId", salesUserId)
				.equal("salesUserType", salesUserType)
				.equal("memberTel", telephone)
				.equal("weixinId", weixinId)
				.like("userName", userName)
				.orderDesc("orgType")
				.orderDesc("orgId")
				.orderDesc("id");
		
		// A corp orgType scopes by corpId and a shop orgType by the exact shop; other types add no
		// organisation condition and rely on BPID in the mapper call.
		if(orgType == OrgTypeEnum.corp.getIndex()) {
			where = where.equal("corpId", orgId);
		}else if(orgType == OrgTypeEnum.shop.getIndex()){
			where = where.equal("orgId", orgId).equal("orgType",orgType);
		}
		//是否已绑定电话号码:为1时查询已绑定号码
		if(isBindTel != null && isBindTel == 1) {
			where = where.notNull("memberTel");
		}
		// The search text is one OR group ANDed onto the rest: a partial match on name, nickname
		// or member phone, or an exact match on the three telephone columns.
		if(StringUtils.isNotEmpty(search)) {
			Wheres or = Wheres.where()
                    .like("userName",search)
                    .orLike("nickName",search)
                    .orLike("memberTel",search)
                    .orEqual("telephone", search)
			.orEqual("telephone2", search)
			.orEqual("telephone3", search);
	        where = where.and(or);
		}
		
		// isBindTel reaches the mapper as an argument as well as through the memberTel condition.
		// Count and page share every argument except pageNum and pageSize, so the count covers all
		// pages.
		msg.setCount(_orgUser4WechatLogic.getDaoMapper().getUserCountByAddress(where,BPID,isBindTel,province,city,district,community,address));
		List<OrgUser4WechatEntity> mlist = _orgUser4WechatLogic.getDaoMapper().getUserByAddress(where, BPID,isBindTel,province,city,district,community,address,pageNum,pageSize);
		// These variables are declared once and reassigned for each user; bindtelUserCount is
		// assigned and read only inside the isBindTel branch.
		OrgUser4WechatVO vo;
		OrgInfoEntity orgInfo;
		WeixinAccountEntity wechatAccount;
		UserWalletInfoEntity walletInfoEntity;
	    List<UserAddressEntity> addressentityList;
	    SalesUserInfoEntity salesman;
	    SalesUserInfoEntity salesman2;
	    int bindtelUserCount;
		for (OrgUser4WechatEntity wechatUser : mlist) {
			vo = new OrgUser4WechatVO(wechatUser);
			// The organisation name stays unset when no organisation is found.
			orgInfo = _orgLogic.getOrgInfo(vo.getOrgType(), vo.getOrgId(), true);
			if(orgInfo != null) {
				vo.setOrgName(orgInfo.getName());;
			}
			//微信
			wechatAccount = _wechatAccountLogic.getByAppId(wechatUser.getWeixinId(), true);
			// The WeChat account is looked up with the user's weixinId as the app id.
			vo.copyWechatAccountInfo(wechatAccount);
			//Wallet
			walletInfoEntity = _userWalletLogic.getUserWallet(wechatUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
			// The wallet is keyed by the user's id under the wechatUser4Org user type.
			vo.copyWalletInfo(walletInfoEntity);
			
			//User Address
			addressentityList = _orgUserAddressLogic.getOrgUserAddress(wechatUser.getId(),UserTypeEnum.wechatUser4Org.getIndex(), 0, 2);
			addressLinkOrg(addressentityList);
			vo.copyUserAddressList(addressentityList);
			
			//是否绑定手机号 >0 绑定
			if(isBindTel != null && isBindTel == 1) {
				// Only when isBindTel is 1 are phone users with this member phone counted and the
				// count stored; otherwise isBindTelUser keeps the VO's own value.
				bindtelUserCount = _orgUser4TelLogic.getUserCountByTel(wechatUser.getMemberTel());
				vo.setIsBindTelUser(bindtelUserCount);
			}
			
			//是否是业务员
			vo.setIsSalesman(0);
			// isSalesman is first set to 0 and becomes 1 only when this WeChat user is itself
			// found as a sales user under the wechatUser4Org type.
			salesman = _salesuserLogic.getSales(wechatUser.getId(),UserTypeEnum.wechatUser4Org.getIndex(), true);
			if(salesman!= null) {
				vo.setIsSalesman(1);
			}
			//业务员信息
			salesman2 =_salesuserLogic.getSales(wechatUser.getSalesUserId(),wechatUser.getSalesUserType(),true);
			// The assigned salesman, found by salesUserId and salesUserType, is copied only when
			// the lookup returns one.
			if(salesman2!=null) {
				vo.copySalesman(salesman2);
			}
			voList.add(vo);
		}
		return true;
	}
	
	
	/**
	 * Always writes row 0; the seven titles must stay in the same order as the columns written by
	 * createSheetDataForUser.
	 */
	protected static void createSheetHeaderForUser(Sheet sheet) {
		int index = 0;
		int comn = 0;
		Row headRow = sheet.createRow(index++);
		Cell cell = headRow.createCell(comn++);
		cell.setCellValue("客户姓名");
		cell = headRow.createCell(comn++);
		cell.setCellValue("客户电话");
		cell = headRow.createCell(comn++);
		cell.setCellValue("客户地址");
		cell = headRow.createCell(comn++);
		cell.setCellValue("客户创建日期");
		cell = headRow.createCell(comn++);
		cell.setCellValue("客户最后访问日期");
		cell = headRow.createCell(comn++);
		cell.setCellValue("客户积分");
		cell = headRow.createCell(comn++);
		cell.setCellValue("结算面积");
	}
	
	/**
	 * Writes one row per address, or a single row when there are none, starting at rowIndex1, and
	 * returns the index of the next free row. Example: rowIndex1 = 2 with two addresses fills rows
	 * 2 and 3 and returns 4.
	 */
	protected static int createSheetDataForUser(Sheet sheet,int rowIndex1,OrgUser4WechatVO vo) {
		List<UserAddressVO> userAddressList = vo.getUserAddress();
		int curIndex = rowIndex1;
		int comn = 0;
		if(userAddressList== null || userAddressList.isEmpty()) {
			Row row = sheet.createRow(curIndex++);
			Cell cell = row.createCell(comn++);
			cell.setCellValue(vo.getUserName());
			cell = row.createCell(comn++);
			// The phone column comes from memberTel.
			cell.setCellValue(vo.getMemberTel());
			cell = row.createCell(comn++);
			cell.setCellValue("");
			cell = row.createCell(comn++);
			cell.setCellValue(TimeUtils.formatYMDTime(vo.getCreateTime()));
			cell = row.createCell(comn++);
			cell.setCellValue("");
			// The last-visit cell is blanked first and overwritten only for a non-null time above
			// 1000, so null and small values export as empty.
			if(vo.getLastLoginTime() != null && vo.getLastLoginTime()>1000) {
				cell.setCellValue(TimeUtils.formatYMDTime(vo.getLastLoginTime()));
			}
			cell = row.createCell(comn++);
			cell.setCellValue("");
			// Points are written as text when the VO has wallet info; otherwise the cell keeps its
			// empty string.
			if(vo.getWalletInfo() != null ) {
				cell.setCellValue(vo.getWalletInfo().getPoints()+"");
			}
			cell = row.createCell(comn++);
			// Without an address, the settlement-area cell is an empty string.
			cell.setCellValue("");
		}else {
			for (UserAddressVO addressVO : userAddressList) {
				// The column counter restarts for each address row, so every row begins at column
				// 0.
				comn = 0;
				Row row = sheet.createRow(curIndex++);
				Cell cell = row.createCell(comn++);
				cell.setCellValue(vo.getUserName());
				cell = row.createCell(comn++);
				cell.setCellValue(vo.getMemberTel());
				cell = row.createCell(comn++);
				// The community is always included here, even when the street address already
				// contains it.
				cell.setCellValue(addressVO.getCity()+addressVO.getDistrict()+addressVO.getCommunity()+addressVO.getAddress());
				cell = row.createCell(comn++);
				cell.setCellValue(TimeUtils.formatYMDTime(vo.getCreateTime()));
				cell = row.createCell(comn++);
				cell.setCellValue("");
				if(vo.getLastLoginTime() != null && vo.getLastLoginTime()>1000) {
					cell.setCellValue(TimeUtils.formatYMDTime(vo.getLastLoginTime()));
				}
				cell = row.createCell(comn++);
				cell.setCellValue("");
				if(vo.getWalletInfo() != null ) {
					cell.setCellValue(vo.getWalletInfo().getPoints()+"");
				}
				cell = row.createCell(comn++);
				cell.setCellValue("");
				// The area becomes text with two decimals in the default locale, e.g. 85.5 becomes
				// 85.50; a null area leaves the empty string.
				if(addressVO.getSettlementArea() != null) {
					cell.setCellValue(String.format("%.2f", addressVO.getSettlementArea()));
				}
			}	
		}
		return curIndex;
	}
}
