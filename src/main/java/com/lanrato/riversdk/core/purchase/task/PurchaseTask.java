/*
 * Base for a named purchase step bound to a PurchaseAction. Subclasses implement run(), and the
 * workThread flag, false unless set, tells PurchaseTaskPool whether to run it on TaskExecutor or
 * on the submitting thread.
 */
package com.lanrato.riversdk.core.purchase.task;

import com.lanrato.riversdk.core.purchase.PurchaseAction;

public abstract class PurchaseTask {
    private PurchaseAction action;
    /**
     * PurchaseTaskPool keys its running map by this name, so two tasks with the same name count as
     * duplicates.
     */
    private String name;
    private boolean workThread = false;

    public PurchaseTask(String name, PurchaseAction action) {
        this.name = name;
        this.action = action;
    }

    public PurchaseTask(String name, PurchaseAction action,boolean workThread) {
        this.name = name;
        this.action = action;
        this.workThread = workThread;
    }

    public abstract void run();

    public PurchaseAction getAction() {
        return action;
    }

    public void setAction(PurchaseAction action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public boolean runOnWorkThread() {
        return workThread;
    }

    public void setRunOnWorkThread(boolean workThread) {
        this.workThread = workThread;
    }
}
