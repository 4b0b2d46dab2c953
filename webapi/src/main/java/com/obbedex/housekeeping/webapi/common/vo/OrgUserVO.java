/*
 * Turns an organization user entity into a view object with name, phone and avatar, and uses the
 * inherited selfType to mark which kind of user it is. The entity's concrete class decides where
 * the phone number is read from and whether an avatar is copied. A null entity yields a fixed
 * system user, and desc1 is left for the setter.
 */
package com.obbedex.housekeeping.webapi.common.vo;

import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;

import org.apache.commons.lang.StringUtils;

public class OrgUserVO extends BaseVO {
	protected Long id;

	protected String userName;
	protected String tel;
	protected String desc1;
	protected String headImage;

	public OrgUserVO() {

	}

	public OrgUserVO(OrgUserEntity orgUser) {
		// A null user maps to the system account: corp org type, orgId 0, sys user type and the
		// name 系统. Its id, tel and headImage stay null.
		if (orgUser == null) {
			orgType = OrgTypeEnum.corp.getIndex();
			orgId = 0L;
			selfType = UserTypeEnum.sys.getIndex();
			userName = "系统";
			return;
		}
		id = orgUser.getId();
		orgId = orgUser.getOrgId();
		orgType = orgUser.getOrgType();
		userName = orgUser.getUserName();
		// These checks are separate ifs, not else-if, so an entity matching more than one would
		// have selfType and tel overwritten by the later block.
		if (orgUser instanceof OrgUser4TelEntity) {
			selfType = UserTypeEnum.telUser4Org.getIndex();
			tel = ((OrgUser4TelEntity) orgUser).getTel();
		}
		if (orgUser instanceof OrgUser4WechatEntity) {
			selfType = UserTypeEnum.wechatUser4Org.getIndex();
			tel = ((OrgUser4WechatEntity) orgUser).getMemberTel();
			headImage = orgUser.getHeadImage();
			// StringUtils.isEmpty treats both null and "" as empty, so a WeChat user with no
			// stored name shows the WeChat nickname instead.
			if (StringUtils.isEmpty(userName)) {
				userName = ((OrgUser4WechatEntity) orgUser).getNickName();
			}
		}
		
		if (orgUser instanceof HouseWorkerUserEntity) {
			selfType = UserTypeEnum.houseworker.getIndex();
			tel = ((HouseWorkerUserEntity)orgUser).getMobile();
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

}
