package com.dralatix.conference.event.tracks;

import com.dralatix.quickstart.model.Track;

/**
 * One row of the tracks list: either a track, or a row with no track (the full schedule) that
 * carries its own title and the component it opens.
 */
public class TrackRow {

	private String mTitle;
	private Track mTrack;
	private String mComponentKey;

	public TrackRow(String title, Track track, String componentKey) {
		mTitle = title;
		mTrack = track;
		mComponentKey = componentKey;
	}

	public TrackRow(Track track) {
		this(track.getString(Track.Title), track, null);
	}

	public String getTitle() {
		return mTitle;
	}

	public Track getTrack() {
		return mTrack;
	}
}
