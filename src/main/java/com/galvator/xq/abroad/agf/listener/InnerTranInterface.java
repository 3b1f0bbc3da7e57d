/*
 * A single callback that hands an integer result code to its implementer.
 */
package com.galvator.xq.abroad.agf.listener;

public interface InnerTranInterface {
	void onTranCall(int code);
}
