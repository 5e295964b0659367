// Stand-in for the customer-service client's callback interface.
package com.lanveria.customer.service.main;

public interface LanveriaCustomerServiceCallBack {
	void onGetUnreadMsgNum(int num);

	void onError(int code, String msg);

	void onGetDynamicInfo(String info);
}
