package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 * 用于数据请求的回调接口
 * 
 */
public interface IDataCallBack3 {
	/**
	 * 数据加载成功回调
	 */
	 public void onSuccess() ;
	
	/**
	 * 数据加载失败回调
	 * 
	 * @param code 失败状态码
	 * @param message 失败信息
	 */
	 public void onError(int code, String message) ;
}
