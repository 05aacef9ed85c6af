package com.dianping.bee.uploaders;

import com.dianping.bee.Bee;
import com.dianping.bee.Response;

/**
 * A data uploader give job of uploading information to bee .
 * 
 */
public interface IDataUploader {
	/**
	 * Exec sync uploading , return a response to callback .
	 * 开始向服务器上传数据
	 */
	public Response uploadDataSync(Bee bee);
}
