// Stand-in for the customer-service client (no service here: it only keeps the app's callback).
package com.lanveria.customer.service.main;

public class LanveriaCustomerServiceManager {
	private static LanveriaCustomerServiceManager instance;

	private LanveriaCustomerServiceCallBack mCallBack;

	public static synchronized LanveriaCustomerServiceManager getInstance() {
		if (instance == null) {
			instance = new LanveriaCustomerServiceManager();
		}
		return instance;
	}

	public void setLanveriaCustomerServiceCallBack(LanveriaCustomerServiceCallBack callBack) {
		mCallBack = callBack;
	}
}
