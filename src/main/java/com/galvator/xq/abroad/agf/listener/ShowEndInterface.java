/*
 * A single no-argument callback that passes no result data to its implementer.
 */
package com.galvator.xq.abroad.agf.listener;

public interface ShowEndInterface {
    void onCall();
}
