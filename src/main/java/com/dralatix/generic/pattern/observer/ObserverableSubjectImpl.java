/*
 * Keeps a map from caller-chosen keys to Handlers and sends a Message to each registered Handler
 * on notify. Registering again with an equal key replaces the earlier Handler, so one key holds at
 * most one observer. A new Message is obtained per Handler because a Message can be sent only
 * once, and HashMap order means observers are reached in no fixed order.
 */
package com.dralatix.generic.pattern.observer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObserverableSubjectImpl implements ObserverMessageKeys {

    protected Map<Object, Handler> mapOfActiveFragmentHandlers = new HashMap<Object, Handler>();

    public void registerObserver(Object objectKey, Handler observerHandler) {
        mapOfActiveFragmentHandlers.put(objectKey, observerHandler);
    }

    public void unRegisterObserver(Object objectKey) {
        mapOfActiveFragmentHandlers.remove(objectKey);
    }

    public void removeAllObservers() {
        mapOfActiveFragmentHandlers.clear();
    }

    public void notifyObservers() {
        // Delegates to the three-argument form, so observers get what equal to 2 with obj and data
        // left unset.
        notifyObservers(2, null, null);
    }

    public void notifyObservers(int messageWhat) {
        notifyObservers(messageWhat, null, null);
    }

    public void notifyObservers(int messageWhat, Object objectData) {
        Iterator<Handler> iter = mapOfActiveFragmentHandlers.values().iterator();
        while (iter.hasNext()) {
            Handler qHandler = iter.next();
            // A null Handler can be stored at registration, since HashMap accepts null values, so
            // it is skipped here.
            if (qHandler != null) {
                Message msg = qHandler.obtainMessage();
                msg.what = messageWhat;
                if (objectData != null) {
                    msg.obj = objectData;
                }
                msg.sendToTarget();
            }
        }
    }

    public void notifyObservers(int messageWhat, Object objectData, Bundle bundleData) {
        Iterator<Handler> iter = mapOfActiveFragmentHandlers.values().iterator();
        while (iter.hasNext()) {
            Handler qHandler = iter.next();
            if (qHandler != null) {
                Message msg = qHandler.obtainMessage();
                msg.what = messageWhat;
                // A null objectData or bundleData leaves obj or data unset, so observers must
                // check them before use.
                if (objectData != null) {
                    msg.obj = objectData;
                }
                if (bundleData != null) {
                    msg.setData(bundleData);
                }
                msg.sendToTarget();
            }
        }
    }
}
