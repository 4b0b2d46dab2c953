package com.obbedex.housekeeping.commonservice.module.cloudstorage;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Storage backend contract. Each upload returns a path for the stored object, and a plain backend
 * name picks the implementation.
 */
public interface IStorageProcesser
	{
		/**
		 * Name constant for this backend. CloudStorageLoaderImpl builds a processor for the upyun
		 * and huawei names.
		 */
		public final String _QQ_NAME	= "qcloud";

		public final String _UPYUN_NAME	= "upyun";

		public final String _HUAWEI_NAME	= "huawei";

		/**
		 * 上传文件
		 * @param remotePath
		 * @param input
		 * @return path
		 * @throws Exception
		 */
		public String uploadFile(String remotePath, InputStream input) throws Exception;

		/**
		 * 上传文本内容到云空间
		 * @param remotePath 云空间目标地址
		 * @param content 文本内容
		 * @return path
		 * @throws Exception
		 */
		public String uploadFile(String remotePath, String content) throws Exception;

		/**
		 * 上传字节数据到云空间
		 * @param remotePath 云空间目标地址
		 * @param bytes 数据
		 * @return path
		 * @throws Exception
		 */
		public String uploadFile(String remotePath, byte[] bytes) throws Exception;

		/**
		 * 上传本地文件到云空间
		 * @param remotePath 云空间目标地址
		 * @param localFile 本地文件
		 * @return path
		 * @throws Exception
		 */
		public String uploadFile(String remotePath, File localFile) throws Exception;

		/**
		 * Returns signed upload parameters for the given remote path.
		 */
		public JSONObject getSignature(String remotePath);

		/**
		 * Builds an expiring token for a key and path, valid for the given number of seconds.
		 */
		public String genToken(String key, String path, int second);

		/**
		 * 上传网络资源到云空间
		 * @param remotePath 云空间目标地址
		 * @param url 资源地址
		 * @return path
		 * @throws Exception
		 */
		public String uploadFile(String remotePath, URL url) throws Exception;

		/**
		 * Reads the content stored at remotePath.
		 */
		public String readFile(String remotePath);

	}
