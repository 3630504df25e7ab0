package com.dralatix.conference.start;

import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.QMSharedPreferenceUtility;

/**
 * One start-up step of ApplicationStart: the name of the public no-argument method that runs it,
 * and when it may run.
 * <ul>
 * <li>A repeatable step runs on every pass.</li>
 * <li>A non-repeatable step with a preference key runs once ever: executing it stores true under
 * that key, and it stays done across restarts.</li>
 * <li>A non-repeatable step without a key, the default, runs once per process; its done state is
 * kept in memory and in ApplicationStart's saved state (semi-persistent).</li>
 * </ul>
 * A step that waits for a result ends the pass when it runs, so the next step runs only on the
 * next resume.
 */
public class EventObject {

    private boolean repeatable = false;
    private String preferenceKey = "";
    private boolean shouldWaitForResult = false;
    private boolean semiPersistent = false;
    private String funcName;
    private boolean hasExecuted = false;

    public EventObject setRepeatable(boolean repeatable, String preferenceKey) {
        this.repeatable = repeatable;
        this.preferenceKey = preferenceKey;
        return this;
    }

    public EventObject setShouldWaitForResult(boolean shouldWaitForResult) {
        this.shouldWaitForResult = shouldWaitForResult;
        return this;
    }

    public boolean shouldWaitForResult() {
        return shouldWaitForResult;
    }

    /**
     * Marks a step whose done state lives only in memory and the saved activity state, not in the
     * preferences.
     */
    public EventObject setSemiPersistent(boolean semiPersistent) {
        this.semiPersistent = semiPersistent;
        return this;
    }

    public EventObject setFuncName(String funcName) {
        this.funcName = funcName;
        return this;
    }

    public String getFuncName() {
        return funcName;
    }

    public boolean isExecutable() {
        if (repeatable) {
            return true;
        }
        if (isStoredInPreferences()) {
            return !QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, preferenceKey, false);
        }
        return !hasExecuted;
    }

    /**
     * Executing a once-ever step stores it as done. A false value never clears the stored state.
     */
    public void setHasExecuted(boolean hasExecuted) {
        this.hasExecuted = hasExecuted;
        if (hasExecuted && !repeatable && isStoredInPreferences()) {
            QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, preferenceKey, true);
        }
    }

    private boolean isStoredInPreferences() {
        return !semiPersistent && !TextUtils.isEmpty(preferenceKey);
    }
}
