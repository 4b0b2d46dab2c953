/*
 * Builds the paged customer list for phone-registered users and writes those customers to
 * spreadsheet rows. findList reads a JSON query and narrows the organisation scope from the login
 * user. It then builds a Wheres condition plus separate address, partner and WeChat-binding
 * arguments, and passes them to the DAO mapper twice: once for the total count stored in the
 * response and once for the requested page. Each returned entity becomes an OrgUser4TelVO, filled
 * in with its organisation name, an optional bound WeChat identity and its addresses. The two
 * static sheet helpers work as a pair: the header writes row 0 with six titles, and the data
 * writer fills the same six columns from a given row onward.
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
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IContactUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IFamilyUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelUserBaseController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(TelUserBaseController.class);

	@Inject
	protected IOrgUser4TelLogic _orgUser4TelLogic;
	@Inject
	protected IOrgUser4WechatLogic _orgUser4WechatLogic;
	@Inject
	protected IFamilyUserLinkDBService _familyUserLinkDBService;
	@Inject
	protected IContactUserLinkDBService _contactUserLinkDBService;
	
	@Inject
	protected IHouseServiceOrderLogic _houseServiceOrderLogic;
	
	/**
	 * Fills volist with one VO per matching user on the requested page and sets the count on msg.
	 * It returns false, with code -1 and a parameter-error message, only when no organisation id
	 * or type can be settled, and then leaves volist untouched. queryString must be a JSON object;
	 * pageNum defaults to 0 and pageSize to AppConstant.PAGE_MAX_SIZE.
	 */
	protected boolean findList(PlatformUserEntity loginUser, String queryString, List<OrgUser4TelVO> volist,ListMsgResponse msg) {
		JSONObject queryObj = JSONObject.parseObject(queryString);
		Integer pageNum = (Integer) queryObj.getOrDefault("pageNum",0);
		Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE));
		Long orgId = queryObj.getLong("orgId");
		Integer orgType = queryObj.getInteger("orgType");
		
		Long corpId = queryObj.getLong("corpId");//查看集团统计信息需要
		String userName = queryObj.getString("userName");
		String name = queryObj.getString("name");
		// A non-empty name overrides userName, so either key can carry the fuzzy name filter.
		if(StringUtils.isNotEmpty(name)) {
			userName = name;
		}
		Long BPID = queryObj.getLong("BPID");
		String tel = queryObj.getString("tel");
		String linktel = queryObj.getString("linkTel");
		String search = queryObj.getString("search");
		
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
		
		Integer isCheckBindWechat = queryObj.getInteger("isBindWechat");//是否查看绑定微信用户信息 值为2时查
		
		// For a shop login, the orgId and orgType from the query are replaced by the login's own
		// shop values.
		if(loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
			orgId = loginUser.getOrgId();
			orgType = loginUser.getOrgType();
		}
		// For a business-partner login, the orgId from the query is passed on as BPID; only shop
		// logins overwrite orgId above, so this is the requested value.
		if(loginUser.getOrgType() == OrgTypeEnum.businessPartners.getIndex()) {
			BPID = orgId;
		}
		
		if(orgId == null || orgType == null) {
			msg.setCode((long)-1);
			msg.setMsg("参数错误");
			return false;
		}
		
		// Base conditions for every query: same corporation as the login user, not deleted
		// (deleteTime 0), plus the exact and fuzzy filters from the query, sorted by orgType,
		// orgId and then id, all descending.
		Wheres where = Wheres.where()
				.equal("corpId", loginUser.getCorpId())
				.equal("tel", tel)
				.equal("userState", userState)
				.equal("createUserId", createUserId)
				.equal("createUserType", createUserType)
				.like("userName", userName)
				.orderDesc("orgType")
				.orderDesc("orgId")
				.equal("deleteTime", 0)
				.orderDesc("id");
		// A corpId equal to the login's own corporation takes precedence and selects records held
		// at corporation level. Example: login corp 7 with corpId 7 adds orgId 7 and the corp org
		// type; a corpId of 8 falls through to the orgType branch.
		if(corpId != null && corpId.longValue() == loginUser.getCorpId().longValue()) {
			//查询集团统计的信息
			where = where.equal("orgId", corpId).equal("orgType",OrgTypeEnum.corp.getIndex());
		}else {
			// A corp orgType scopes by corpId and a shop orgType by the exact shop. Any other type
			// adds no organisation condition here, so BPID and the mapper arguments do the
			// narrowing.
			if(orgType == OrgTypeEnum.corp.getIndex()) {
				where = where.equal("corpId", orgId);
			}else if(orgType == OrgTypeEnum.shop.getIndex()){
				where = where.equal("orgId", orgId).equal("orgType",orgType);
			}
		}
		// The free-text search is one OR group ANDed onto the base conditions: a partial match on
		// name or phone, but only an exact match on the five link phone columns.
		if(StringUtils.isNotEmpty(search)) {
			Wheres or = Wheres.where()
                    .like("userName",search)
                    .orLike("tel",search)
			.orEqual("linkTel1", search)
			.orEqual("linkTel2", search)
			.orEqual("linkTel3", search)
			.orEqual("linkTel4", search)
			.orEqual("linkTel5", search);
			where = where.and(or);
		}
		// A linkTel filter must equal one of the five link phone columns; when search is also
		// given, both groups must hold.
		if(StringUtils.isNotEmpty(linktel)) {
			Wheres or = Wheres.where()
					.equal("linkTel1", linktel)
					.orEqual("linkTel2", linktel)
					.orEqual("linkTel3", linktel)
					.orEqual("linkTel4", linktel)
					.orEqual("linkTel5", linktel);
			where = where.and(or);
		}
		// Count and page use the same conditions and the same address, partner and binding
		// arguments, so the count is the total across all pages; only the list call gets pageNum
		// and pageSize.
		msg.setCount(_orgUser4TelLogic.getDaoMapper().getUserCountByAddress(where,BPID,isCheckBindWechat,province,city,district,community,address));
		List<OrgUser4TelEntity> mlist = _orgUser4TelLogic.getDaoMapper().getUserByAddress(where,BPID,isCheckBindWechat,province,city,district,community,address,pageNum,pageSize);
		
		for (OrgUser4TelEntity orgUser4TelEntity : mlist) {
			OrgUser4TelVO vo = new OrgUser4TelVO(orgUser4TelEntity);
			// The organisation name is looked up for each row and stays unset when no organisation
			// is found.
			OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(vo.getOrgType(), vo.getOrgId(), true);
			if(orgInfo!=null) {
				vo.setOrgName(orgInfo.getName());
			}
			// Only isBindWechat equal to 2 triggers the per-user lookup by corporation and phone.
			// When several WeChat users share the phone, the first in the returned list supplies
			// the app id, openid and nickname.
			if(isCheckBindWechat!=null && isCheckBindWechat == 2) {
				List<OrgUser4WechatEntity> wechatUserList = _orgUser4WechatLogic.getUserByBindTel(orgUser4TelEntity.getCorpId(), orgUser4TelEntity.getTel());
				if(wechatUserList!= null && wechatUserList.size()>0) {
					vo.setWechatAppId(wechatUserList.get(0).getWeixinId());
					vo.setWechatOpenId(wechatUserList.get(0).getOpenId());
					vo.setWechatNickName(wechatUserList.get(0).getNickName());
				}
			}
			
			//User Address
			List<UserAddressEntity> addressentityList = _orgUserAddressLogic.getOrgUserAddress(orgUser4TelEntity.getId(),UserTypeEnum.telUser4Org.getIndex(), 0, 2);
			// The addresses, fetched by this user's id under the telUser4Org user type, pass
			// through addressLinkOrg before they are copied into the VO.
			addressLinkOrg(addressentityList);
			vo.copyUserAddressList(addressentityList);
			
			volist.add(vo);
		}
		return true;
	}
	
	
	/**
	 * Always writes row 0; the six titles must stay in the same order as the columns written by
	 * createSheetDataForUser.
	 */
	public static void createSheetHeaderForUser(Sheet sheet) {
		int index = 0;
		int comn = 0;
		Row headRow = sheet.createRow(index++);
		Cell cell = headRow.createCell(comn++);
		cell.setCellValue("客户姓名");
		cell = headRow.createCell(comn++);
		cell.setCellValue("客户电话");
		cell = headRow.createCell(comn++);
		cell.setCellValue("客户地址信息");
		cell = headRow.createCell(comn++);
		cell.setCellValue("结算面积");
		cell = headRow.createCell(comn++);
		cell.setCellValue("门店");
		cell = headRow.createCell(comn++);
		cell.setCellValue("创建客户日期");
	}

	/**
	 * 每个地址写一行，没有地址时写一行空地址，返回下一个空行的行号
	 */
	protected static int createSheetDataForUser(Sheet sheet,int rowIndex1,OrgUser4TelVO vo) {
		// Example: starting at rowIndex1 = 1 with three addresses writes rows 1, 2 and 3 and
		// returns 4. With no addresses it writes row 1 with blank address and area cells and
		// returns 2. Every row repeats the name, phone, shop name and creation date.
		List<UserAddressVO> userAddressList = vo.getUserAddress();
		int curIndex = rowIndex1;
		int comn = 0;
		if(userAddressList== null || userAddressList.isEmpty()) {
			Row row = sheet.createRow(curIndex++);
			Cell cell = row.createCell(comn++);
			cell.setCellValue(vo.getUserName());
			cell = row.createCell(comn++);
			cell.setCellValue(vo.getTel());
			cell = row.createCell(comn++);
			cell.setCellValue("");
			cell = row.createCell(comn++);
			cell.setCellValue("");
			cell = row.createCell(comn++);
			cell.setCellValue(vo.getOrgName());
			cell = row.createCell(comn++);
			cell.setCellValue(TimeUtils.formatYMDTime(vo.getCreateTime()));
		}else {
			for (UserAddressVO addressVO : userAddressList) {
				// The column counter restarts for each address row, so every row begins at column
				// 0.
				comn = 0;
				Row row = sheet.createRow(curIndex++);
				Cell cell = row.createCell(comn++);
				cell.setCellValue(vo.getUserName());
				cell = row.createCell(comn++);
				cell.setCellValue(vo.getTel());
				cell = row.createCell(comn++);
				// If the street address already contains the community name, the community is left
				// out so it does not appear twice; a missing community is left out as well.
				if(addressVO.getCommunity() == null || StringUtils.contains(addressVO.getAddress(), addressVO.getCommunity())) {
					// Example: city A, district B, community C and address C-12 give ABC-12.
					cell.setCellValue(addressVO.getCity()+addressVO.getDistrict()+addressVO.getAddress());
				}else {
					cell.setCellValue(addressVO.getCity()+addressVO.getDistrict()+addressVO.getCommunity()+addressVO.getAddress());
				}
				
				cell = row.createCell(comn++);
				// A null settlement area leaves the cell blank.
				if(addressVO.getSettlementArea() != null) {
					// The area is stored as a numeric cell, while the WeChat export writes it as
					// formatted text.
					cell.setCellValue(addressVO.getSettlementArea().doubleValue());
				}
				cell = row.createCell(comn++);
				cell.setCellValue(vo.getOrgName());
				cell = row.createCell(comn++);
				cell.setCellValue(TimeUtils.formatYMDTime(vo.getCreateTime()));
			}
		}
		return curIndex;
	}
}
