/*
 * Receives login outcomes; MyFacebook passes success as JSON with uid, token and loginType.
 */
package com.galvator.xq.abroad.agf.listener;

public interface LoginInterface {

	void LoginSuccessed(String result);

	void LoginCancel();

	void LoginFailed();
}
