package com.yz.tv.appstore.status;

/**
 * 更新应用数量统计的监听器
 */
public interface UpdateCountListener {

	/**
	 * 可更新应用的数量统计回调事件
	 * @param count 可更新应用的数量
	 */
	void onUpdateCount(int count);
}
