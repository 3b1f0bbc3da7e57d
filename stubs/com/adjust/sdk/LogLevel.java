// Stand-in for the Adjust SDK: how much it logs.
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Adjust defines more levels.
     */
    DEBUG
}
