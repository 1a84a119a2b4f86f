/*
 * Declares a handler contract with three no-argument steps: prepare, process and release.
 */
package com.lanrato.riversdk.core.purchase.handler;

public interface PurchaseHandler {

    void prepare();

    void process();

    void release();

}
