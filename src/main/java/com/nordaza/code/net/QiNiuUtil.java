/*
 * Uploads files from the app's file root to Qiniu storage with the SDK's UploadManager, using
 * upload tokens fetched through NetLoading. The singleton constructor creates the manager and
 * starts an asynchronous fetch of a general token into the static updateToken. Uploads with no
 * token fall back to that cached value, so an upload made before the fetch returns uses the
 * initial empty string. getUploadToken(fileName, param) instead fetches a token for one file and
 * uploads the file when the fetch succeeds.
 */
package com.nordaza.code.net;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.QiNiuLoadFileModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONObject;

public class QiNiuUtil {
	   
    // 单例模式  
    private static QiNiuUtil qiNiuUnit = null;  
    // 实例化七牛上传管理器  
    private static UploadManager uploadManager = null;  
  
    /**
     * Starts empty and is replaced only when a fetch returns code 200 and the parsed model passes
     * CheckCodeMsg.
     */
    private static String updateToken="";
    
    
    // 获取单例模式  
    public static synchronized QiNiuUtil getInstance() {  
        if (qiNiuUnit == null) {  
        	qiNiuUnit = new QiNiuUtil();  
        }  
        return qiNiuUnit;  
    }  
  
    private QiNiuUtil() {  
    	 /** 实例化七牛上传类 */  
        uploadManager = new UploadManager();
        // 获得上传凭证  
        getUploadToken();
    }  
    
    
    /**
     * 更新七牛的token
     */
    public void getUploadToken(){
    	// An empty file name requests the general token that the other upload paths reuse.
    	NetLoading.getInstance().getUploadToken(KutingshuoLibrary.getInstance(), "", new NetRequest.NetRequestCallback() {
			
			@Override
			public void requestSuccess(Exception e, int code, String jsonString,
					boolean isByCash) {
				try{
					QiNiuLoadFileModel qiNiuLoadFileModel = ModelParser.parseModel(jsonString, QiNiuLoadFileModel.class);
					// A null parse result throws at CheckCodeMsg before the null check runs. The
					// catch below absorbs it and leaves the cached token unchanged.
					if(code==200 && qiNiuLoadFileModel.CheckCodeMsg() && !CheckUtil.isEmpty(qiNiuLoadFileModel)){
						updateToken = qiNiuLoadFileModel.data.token;
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
		});
    }
    
    
    public void getUploadToken(final String fileName,String param) {  
        try {  
            if (!CheckUtil.isEmpty(fileName)) {  
                // Only the param "1" starts a fetch, and any other value does nothing. A null
                // param throws and is swallowed by the catch below.
                if(param.compareTo("1")==0){
                	NetLoading.getInstance().getUploadToken(KutingshuoLibrary.getInstance(), fileName, new NetRequest.NetRequestCallback() {
						
						@Override
						public void requestSuccess(Exception e, int code, String jsonString,
								boolean isByCash) {
							QiNiuLoadFileModel qiNiuLoadFileModel = ModelParser.parseModel(jsonString, QiNiuLoadFileModel.class);
							// The per-file token is used directly for this upload and is not
							// stored in updateToken.
							if(code==200 && qiNiuLoadFileModel.CheckCodeMsg()  && !CheckUtil.isEmpty(qiNiuLoadFileModel)){
								//执行上传
								uploadFile(fileName,qiNiuLoadFileModel.data.token);
							}
							
						}
					});
                }
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  
  
    /** 上传文件，token 为空时使用已缓存的 token */  
    public void uploadFile(final String fileName,String token) {  
    	String newtoken = token;
    	// An empty token falls back to the cached one.
    	if(CheckUtil.isEmpty(token)){
    		newtoken = updateToken;
    	}
        if (!CheckUtil.isEmpty(fileName)) {  
            // 文件路径与文件名  
            File file = new File(KutingshuoLibrary.getInstance().getFileRootPath() + fileName);
            // 开始上传  
            uploadManager.put(file, fileName, newtoken,  
                    new UpCompletionHandler() {  
                        @Override  
                        public void complete(String key,  
                                ResponseInfo info, JSONObject response) {  
                            // The completion handler only logs the response, so callers learn
                            // nothing about success or failure.
                            if (!CheckUtil.isEmpty(info)) {  
                            	Log.i(info.toString());
                            }  
                        }  
                    }, null);
        }  
    }  
  
  
    /** 使用已缓存的 token 上传文件 */  
    public void uploadFile(final String fileName) {  
        // The file is resolved as the file root path plus fileName, and fileName also serves as
        // the storage key.
        if (!CheckUtil.isEmpty(fileName)) {  
            // 文件路径与文件名  
            File file = new File(KutingshuoLibrary.getInstance().getFileRootPath() + fileName);  
            // 开始上传  
            uploadManager.put(file, fileName, updateToken,  
                    new UpCompletionHandler() {  
                        @Override  
                        public void complete(String key,  
                                ResponseInfo info, JSONObject response) {  
                            if (!CheckUtil.isEmpty(info)) {  
                            	Log.i(info.toString());
                            }  
                        }  
                    }, null);  
        }  
    }  
  
}
