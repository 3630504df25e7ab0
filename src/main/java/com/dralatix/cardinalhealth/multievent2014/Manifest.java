/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.dralatix.cardinalhealth.multievent2014;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dralatix.cardinalhealth.multievent2014.permission.C2D_MESSAGE";
    }
}
