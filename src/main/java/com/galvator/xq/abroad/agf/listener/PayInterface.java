/*
 * Reports a finished payment as a numeric command plus a description string.
 */
package com.galvator.xq.abroad.agf.listener;

public interface PayInterface {
	
	void onPayFinish(int command, String desc);
}
