/*
 * Exposes three POST endpoints for file storage. The multipart one pushes each part of the "files"
 * field to the storage processor looked up under "upyun" and returns a map from the client's file
 * name to the returned URL. The other two take a remote file name as the raw body, check the
 * Authorization token, and return a signature JSON from the "upyun" or the Huawei processor. Each
 * endpoint fetches its processor per request through CloudStorageModule.getCacheService from the
 * injected name-resource service. Each turns an exception that reaches its outer catch into
 * RESPONSE_CODE_SYS_ERROR with the exception message instead of throwing.
 */
package com.obbedex.housekeeping.webapi.module.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/file")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "文件操作")
public class FileController extends BaseController {
	protected static final Logger logger = LoggerFactory.getLogger(FileController.class);

	/**
	 * Registry of storage processors keyed by name; each endpoint looks up the one it needs per
	 * request instead of holding a processor field.
	 */
	@Inject
	@CloudStorage
	protected INameResourceService<IStorageProcesser> _FileStorageProcess;

	public FileController() {
		super();
	}

	/**
	 * Requires app.sys.file.upload. Results are keyed by the uploaded file name, so two parts with
	 * the same name share one map entry and the later part wins. A missing "files" field leaves
	 * inputParts null, the loop throws, and the outer catch reports RESPONSE_CODE_SYS_ERROR.
	 */
	@POST
	@Path("upload")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@RequiresPermissions(value="app.sys.file.upload")
	@PermissionName(value = "系统导入文件到CDN")
	public MsgResponse uploadFile(@Context final HttpRequest request,MultipartFormDataInput formDataInput,@Context final HttpResponse response) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		// One map shared by all parts. setData is called only after a successful upload, but
		// because it holds this same map, null entries added for later failures still appear in
		// the response. If every part fails, data is never set.
		HashMap<String,Object> resultData = Maps.newHashMap();
		try {
			// A failed lookup aborts the whole request through the outer catch, before any part is
			// read.
			IStorageProcesser _upyun = CloudStorageModule.getCacheService(_FileStorageProcess, "upyun");;
			Map<String, List<InputPart>> uploadForm = formDataInput.getFormDataMap();
			List<InputPart> inputParts = uploadForm.get("files");
			for (InputPart inputPart : inputParts) {
				// 从请求消息头获取文件名
				MultivaluedMap<String, String> header = inputPart .getHeaders();
				// The name serves both as the result key and as the base of the remote file name.
				String uploadfile = getFileName(header);
				String uploadfileName1 = uploadfile;
				
				//拆开文件名和扩展名
				String[] filFullName = StringUtils.split(uploadfileName1,".");
				// Defaults used when the name has no extension: the whole name as base, "png" as
				// extension.
				String fileExit="png";//文件扩展名
				String fileName = uploadfileName1;//文件名
				if(filFullName!=null&&filFullName.length>1){
					// Inner dots stay in the base, e.g. "a.b.jpg" gives base "a.b" and extension
					// "jpg".
					fileName = StringUtils.substringBeforeLast(uploadfileName1, ".");
					fileExit = filFullName[filFullName.length - 1];//文件扩展名
				}				
				// Remote name is base-millis.ext. For example, "photo.jpg" uploaded at millis
				// 1234567890123 becomes "photo-1234567890123.jpg", so uploads of one name at
				// different milliseconds get distinct remote names.
				StringBuffer remoteFile = new StringBuffer();
				remoteFile.append(fileName);
				remoteFile.append("-");
				remoteFile.append(System.currentTimeMillis());
				remoteFile.append(".");
				remoteFile.append(fileExit);
				InputStream inputStream = inputPart.getBody(InputStream.class, null);
				String url = null;
				try {
					// The whole part is buffered in memory before upload. Any exception from
					// reading or uploading is caught per file, recorded as a null URL under the
					// client's name, and the loop moves on to the next part.
					byte[] bytes = IOUtils.toByteArray(inputStream);
					url = _upyun.uploadFile(remoteFile.toString(), bytes);
					bytes = null;
				} catch (Exception e) {
					e.printStackTrace();
					resultData.put(uploadfileName1, null);
					continue;
				}
				resultData.put(uploadfileName1, url);
				msg.setData(resultData);
			}
		} catch (Exception e) {
			logger.error("", e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	@NoPermession
	@POST
	@Path("upyun/signature")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse uploadFile(@Context final HttpRequest request,String remotefile, @Context final HttpResponse response, @HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// When the check fails, msg is returned with whatever checkLogin put on it.
			if (!checkLogin(getUserByToken(token), msg)) {
				return msg;
			}
			IStorageProcesser _upyun = CloudStorageModule.getCacheService(_FileStorageProcess, "upyun");;
			JSONObject obj = _upyun.getSignature(remotefile);
			msg.setData(obj.toString());
		} catch (Exception e) {
			logger.error("", e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * Same flow as the upyun signature endpoint, but the processor is looked up under
	 * IStorageProcesser._HUAWEI_NAME.
	 */
	@NoPermession
	@POST
	@Path("huawei/signature")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse huaweiUploadFile(@Context final HttpRequest request,String remotefile, @Context final HttpResponse response, @HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			if (!checkLogin(getUserByToken(token), msg)) {
				return msg;
			}
			IStorageProcesser _huaweiFileProcess = CloudStorageModule.getCacheService(_FileStorageProcess, IStorageProcesser._HUAWEI_NAME);;
			JSONObject obj = _huaweiFileProcess.getSignature(remotefile);
			msg.setData(obj.toString());
		} catch (Exception e) {
			logger.error("", e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	
}
