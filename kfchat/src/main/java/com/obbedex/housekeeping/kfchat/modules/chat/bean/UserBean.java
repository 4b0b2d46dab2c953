/*
 * Holds one chat user (an id, the organisation user record and the Socket.IO client) and renders
 * them as the JSON sent to clients. Online status is read live from the socket channel, so it
 * changes without any setter call.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.bean;

import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.SocketIOClient;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public class UserBean {

	private String userId;
	private OrgUserEntity orgUser;
	private SocketIOClient socketClient;
	
	public String toClientMsg(){
		return toClientMsg( orgUser , userId , socketClient);
	}
	
	/**
	 * orgUser must be non-null because its head image and name are read unguarded, while a null
	 * client yields online 0. For example, an open channel gives userId, userHeadImg, userName and
	 * online 1.
	 */
	public static String toClientMsg(OrgUserEntity orgUser , String userId , SocketIOClient client){
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("userId", userId);
		jsonObj.put("userHeadImg", orgUser.getHeadImage());
		jsonObj.put("userName", orgUser.getUserName());
		if(client!=null){
			jsonObj.put("online", client.isChannelOpen()?1:0);
		}else{
			jsonObj.put("online", 0);
		}
		return jsonObj.toJSONString();
	}
	public boolean isOnLine(){
		if(this.socketClient==null){
			return false;
		}else{
			return this.socketClient.isChannelOpen();		
		}
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public OrgUserEntity getOrgUser() {
		return orgUser;
	}
	public void setOrgUser(OrgUserEntity orgUser) {
		this.orgUser = orgUser;
	}

	public SocketIOClient getSocketClient() {
		return socketClient;
	}

	public void setSocketClient(SocketIOClient socketClient) {
		this.socketClient = socketClient;
	} 
	 
}
