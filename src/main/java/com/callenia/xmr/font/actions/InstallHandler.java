/*
 * Base type with empty start, checkInstalled and stop hooks for subclasses.
 */
package com.callenia.xmr.font.actions;

public class InstallHandler {
    public void start() {
    }

    public void checkInstalled() {
    }

    public void stop() {
    }
}
