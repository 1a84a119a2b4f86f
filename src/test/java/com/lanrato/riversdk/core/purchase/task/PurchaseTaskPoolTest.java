/*
 * Checks that PurchaseTaskPool runs one task at a time. Each task only records its name when run,
 * and a slot is freed when its action callback's onSuccess is called. After first succeeds, the
 * queued second starts and holds the slot, so third waits until second succeeds.
 */
package com.lanrato.riversdk.core.purchase.task;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.global.PurchaseTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The pool runs one purchase task at a time, also after a queued task was started.
 */
public class PurchaseTaskPoolTest extends PurchaseTestBase {

    private final List<String> started = new ArrayList<String>();

    /**
     * The task's run only appends its name, so started shows the order in which tasks began
     * without making a purchase.
     */
    private PurchaseTask task(final String name) {
        return new PurchaseTask(name, new PurchaseAction()) {
            @Override
            public void run() {
                started.add(name);
            }
        };
    }

    @Test
    public void aDispatchedTaskHoldsTheSlot() {
        PurchaseTaskPool pool = PurchaseTaskPool.getInstance();
        PurchaseTask first = task("first");
        PurchaseTask second = task("second");
        pool.submit(first);
        pool.submit(second);
        // Finishing first starts the queued second; third, submitted right after, must wait
        // because second now holds the slot.
        first.getAction().getCallback().onSuccess(null);
        pool.submit(task("third"));

        assertEquals(Arrays.asList("first", "second"), started);
        second.getAction().getCallback().onSuccess(null);
        assertEquals(Arrays.asList("first", "second", "third"), started);
    }
}
