package com.dralatix.qrcode;

/**
 * What the barcode scanner app returned.
 */
public final class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    /**
     * The decoded contents, or null when the scan was cancelled.
     */
    public String getContents() {
        return contents;
    }
}
