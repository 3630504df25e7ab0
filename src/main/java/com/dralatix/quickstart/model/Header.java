package com.dralatix.quickstart.model;

/**
 * A section header placed between the records of a list, e.g. the first letter of the names or
 * the date below it.
 */
public class Header {
    private String mTitle = "";
    private String mType = "";
    private int mNumberOfCharactersForHeader = -1;

    public Header setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public Header setType(String type) {
        mType = type;
        return this;
    }

    public Header setNumberOfCharactersForHeader(int numberOfCharacters) {
        mNumberOfCharactersForHeader = numberOfCharacters;
        return this;
    }
}
