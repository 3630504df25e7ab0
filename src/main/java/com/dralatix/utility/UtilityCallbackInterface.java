package com.dralatix.utility;

/**
 * Common type of the callback interfaces the utility classes report to.
 */
public interface UtilityCallbackInterface {
}
