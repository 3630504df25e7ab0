package com.dralatix.tools.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one otto event bus. Registering, unregistering and posting happen on the main thread.
 */
public class QPOttoBus {

    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);

    private QPOttoBus() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
