package com.dralatix.conference.view.map;

/**
 * One map the user can pick: its id, name, image address and the local file the image is kept
 * in. toString gives the name, which the map picker shows.
 */
public class QMapModel {

    private final String mId;
    private final String mName;
    private final String mUrl;
    private final String mFilePath;

    public QMapModel(String id, String name, String url, String filePath) {
        mId = id;
        mName = name;
        mUrl = url;
        mFilePath = filePath;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public String toString() {
        return mName;
    }
}
