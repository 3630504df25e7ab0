package com.dralatix.conference.start.event;

/**
 * Posted on the bus when the main drawer opens or closes.
 */
public class MainDrawerStatusEvent {

    public final boolean isDrawerClosed;

    public MainDrawerStatusEvent(boolean isDrawerClosed) {
        this.isDrawerClosed = isDrawerClosed;
    }
}
