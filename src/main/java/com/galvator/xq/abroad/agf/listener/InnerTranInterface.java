package com.galvator.xq.abroad.agf.listener;

public interface InnerTranInterface {
	/**
	 * A single callback that carries only one int code.
	 */
	void onTranCall(int fb_1_go_2_signin_3_cancel_4);
}
