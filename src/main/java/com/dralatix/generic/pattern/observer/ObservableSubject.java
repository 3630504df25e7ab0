package com.dralatix.generic.pattern.observer;

import android.os.Handler;

/**
 * A host (usually the activity) that its fragments register with to receive messages. Each
 * observer is kept under its own key with the Handler that receives the messages.
 */
public interface ObservableSubject {

    void registerObserver(Object objectKey, Handler observerHandler);

    void unRegisterObserver(Object objectKey);

    /** Asks every observer to refresh (message code 2). */
    void notifyObservers();

    void notifyObservers(int messageWhat, Object objectData);
}
