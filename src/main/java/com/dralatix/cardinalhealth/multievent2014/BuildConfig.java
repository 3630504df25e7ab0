package com.dralatix.cardinalhealth.multievent2014;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
