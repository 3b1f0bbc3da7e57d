package com.galvator.xq.abroad.agf.listener;

/**
 * 检查订单详情
 */
public interface MyGooglCheckDetailInterface {
	/**
	 * 订单详情
	 */
	void onDetailsCall(String details);
}
