package com.dralatix.quickstart.configuration;

/**
 * A language of the event, as listed in QMSnapEvent.LOCALE.locales.
 */
public class QMLocale {
}
