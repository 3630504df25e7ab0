package com.dralatix.common;

/**
 * Implemented by a host activity to hear about its fragments' buttons: a plain press, or a PIN
 * code submitted from a form.
 */
public interface QMButtonListener {

    void onButtonPressed();

    void onSubmitted(String pin);
}
