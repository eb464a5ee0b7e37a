/*
 * Callback surface for the H5 ad flow, covering init outcome, page readiness and load, clicks,
 * close, status and time updates.
 */
package com.qq.e.o.h5;

public interface H5Listener {
	
	public void onStatusChanged(int status);
	
	public void onTimeUpdated(long time);

	/**
	 * 初始化完成回调
	 */
	public void onInitResult(boolean success, int errorCode);
	
	public void onReady();
	
	public void onLoaded();

	/**
	 * 广告被点击
	 */
	public void onClicked();

	public void onClosed();
	
}
