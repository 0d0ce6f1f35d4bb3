/*
 * Declares one no-argument callback, resize(), for implementers to supply.
 */
package com.ibm.collaboration.realtime.ui;

public interface ResizeCallback {
    void resize();
}
