/*
 * Callback that OrderActivity implements and hands to AsyncGetMoreOrder through its order_Item
 * field.
 */
package com.torsazo.zft.order;

public interface IOrder_Item {
	//接口回调，更新布局
	public void Update_Status();
}
