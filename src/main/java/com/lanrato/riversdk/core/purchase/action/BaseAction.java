package com.lanrato.riversdk.core.purchase.action;

/**
 * One named step of a purchase chain. The chain hands each step the output of the step before.
 */
public abstract class BaseAction {

    private final String name;

    public BaseAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Runs the step on data; the step ends by calling the context's proceed or its callback.
     */
    abstract void perform(PurchaseAction.Chain chain, Object data);
}
