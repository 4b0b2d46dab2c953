/*
 * Syncs one WeChat follower's profile into the org-user record for a given account, org id and org
 * type, as an async task. The constructor captures the inputs and resolves its services from the
 * injector. doIo then runs updateWechatUser and then updateOrgUser, turns an exception from either
 * into -1, and returns the sum of both results.
 */
package com.obbedex.housekeeping.wechat.modules.wechatuser.async;

import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**异步处理微信用户更新
 */
public class WeixinUserUpdateOpreation extends AbstractBindTaskOper {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(WeixinUserUpdateOpreation.class);
	
    final String _weixinId;
    
    final User _user;
    
    final String _ticket;
    
    final Long _orgId;
    final Integer _orgType;
    
    Injector _injector;
	
	IWechatService	_wechatLogic;
    
    
	IOrgUser4WeixinService _orgUser4WeixinService;
    IWeixinAccountService _wechatAccountService;
    IOrgService _orgLogic;
   
    
	public WeixinUserUpdateOpreation(Injector injector,final String weixinId,final User user,final String ticket
			,final Long orgId,final Integer orgType) {
		super();
		_weixinId=weixinId;
		_user=user;
		_ticket=ticket;
		_orgId=orgId;
		_orgType=orgType;
		_injector=injector;
		
        // Services are resolved here, once, so every binding must already exist in the injector
        // when the task is built, not when it runs.
        _wechatLogic=_injector.getInstance(IWechatService.class);
        _orgUser4WeixinService=_injector.getInstance(IOrgUser4WeixinService.class);
        _orgLogic=_injector.getInstance(IOrgService.class);
        _wechatAccountService=_injector.getInstance(IWeixinAccountService.class);
	}

	@Override
	public String getBindTaskID() {
		// Joins the account id and the openid with no separator, so two updates for the same
		// follower of the same account get the same ID; a null _user throws here.
		return _weixinId+_user.getOpenId();
	}
	
	private int updateOrgUser() throws Exception{
		
		return 0;
	}

	

	private int updateWechatUser() throws Exception{
		
		String openid=_user.getOpenId();
		
		// Null means no record exists yet for this account, openid, org id and org type.
		OrgUser4WechatEntity OrgUser=_orgUser4WeixinService.getOrgUser(_weixinId,openid,
				_orgId,_orgType);
		
		// A follower who is not subscribed is never stored: an existing record is deleted, and
		// otherwise the unsubscribe is only logged; both paths return 0 before any profile field
		// is read.
		if(OrgUser!=null&&!_user.isSubscribe()){
			_orgUser4WeixinService.delete(OrgUser.getId());
			return 0;
		}else if(!_user.isSubscribe()){
			LOGGER.info("{} 取消关注",_user.getOpenId());
			return 0;
		}
		
		boolean isnewUser=false;
		
		if(null==OrgUser){
			OrgUser=new OrgUser4WechatEntity();
			isnewUser=true;
			
		}
		
		// Org id and type must be set before getOrgCorpInfo, which receives the entity itself; if
		// it returns null, the next line throws and doIo reports -1.
		OrgUser.setOrgId(_orgId);
		OrgUser.setOrgType(_orgType);
		
		CorpInfoEntity corpInfo=_orgLogic.getOrgCorpInfo(OrgUser);
		
		OrgUser.setCorpId(corpInfo.getId());
		
		OrgUser.setUserName(_user.getNickName());
        OrgUser.setCountry(_user.getCountry());
        OrgUser.setCity(_user.getCity());
        OrgUser.setProvince(_user.getProvince());
        OrgUser.setHeadimgurl(_user.getHeadimgurl());

        OrgUser.setCity(_user.getCity());
        OrgUser.setCountry(_user.getCountry());
        OrgUser.setProvince(_user.getProvince());
		OrgUser.setSex(_user.getGender());

		if(isnewUser){
			_orgUser4WeixinService.add(OrgUser);
		}else{
			_orgUser4WeixinService.update(OrgUser);
		}
		
		return 0;
	}

	@Override
	public int doIo() {
		int nrelt=0;
		int nrelt2=0;
		try {
			nrelt=updateWechatUser();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			LOGGER.info("WeixinUserUpdateOpreation user: {}",JSONUtil.obj2Json(_user));
			nrelt=-1;
		}
		
		try {
			nrelt2=updateOrgUser();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			nrelt2=-1;
		}
		
		// Each step that throws adds -1, so the result is 0 when both steps return 0, -1 when one
		// fails and -2 when both fail.
		return nrelt+nrelt2;
	}

}
