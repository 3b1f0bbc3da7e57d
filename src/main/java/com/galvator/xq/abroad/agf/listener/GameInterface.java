/*
 * Declares eight entry points that each take one info string, one for each kind of request an
 * implementer handles, from init and login through payment to a function call.
 */
package com.galvator.xq.abroad.agf.listener;

public interface GameInterface {
	void UnityInit(final String info);
	void UnityLogin(final String info);
	void UnityLogout(final String info);
	void UnityLogOff(final String info);
	void UnityPay(final String info);
	void UnityStopGame(final String info);
	void UnityPayCus(final String info);
	void UnityExcFunction(final String info);
}
