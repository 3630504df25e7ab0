package com.dralatix.generic.pattern.observer;

/**
 * Message codes sent to observers. The code 2 sent by notifyObservers() is the refresh request
 * that QMFragment handles; the other codes belong to the screens that send them.
 */
public interface ObserverMessageKeys {
}
