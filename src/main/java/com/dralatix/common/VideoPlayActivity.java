/*
 * Plays a single video full screen in landscape, from either a URI string or a raw resource id
 * passed in the launching intent. onCreate resolves the source, installs an optional controller,
 * starts playback once the player is prepared and finishes with RESULT_OK when playback completes.
 * The inner controller adds a skip button that ends the activity the same way, and onKeyDown
 * absorbs Back and Search presses.
 */
package com.dralatix.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class VideoPlayActivity extends QMActivity {

    private VideoView mVideoView;
    private String mUri;
    /**
     * Read from VIDEOS_SHOW_CONTROLS with a default of true when the extra is absent.
     */
    private boolean showControls;

    /**
     * Only the URI string is stored, so the receiving onCreate falls back to showing controls.
     */
    public static Bundle prepareBundle(String videoUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(QMBundleKeys.VIDEOS_URI, videoUrl);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);
        mVideoView = (VideoView) findViewById(R.id.VideoView);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle bundle = getIntent().getExtras(); 
        mUri = bundle.getString(QMBundleKeys.VIDEOS_URI);
        showControls = bundle.getBoolean(QMBundleKeys.VIDEOS_SHOW_CONTROLS, true);
        
        // A numeric value refers to a raw resource bundled with the app
        if(TextUtils.isEmpty(mUri)){
            // Bundle.getInt returns 0 when the key is missing or holds a non-int, so an empty
            // string extra yields the text "0", while an int extra of 7 yields "7".
            mUri = bundle.getInt(QMBundleKeys.VIDEOS_URI) + "";
        }
        Uri uri;
        if(TextUtils.isDigitsOnly(mUri)){
        	uri = Uri.parse("android.resource://" + getApplication().getPackageName() + "/" + mUri);
        } else {
        	uri = Uri.parse(mUri);
        }

        MediaController mc = null;
        // With controls off, the view receives a null controller, so no on-screen playback
        // controls are attached.
        if (showControls) {
            mc = new VideoController(this);
        }
        mVideoView.setMediaController(mc);
        mVideoView.setVideoURI(uri);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVideoView.setOnPreparedListener(new OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
              // Playback starts here as soon as the player is ready; onCreate itself never calls
              // start.
              mp.start();
            }
          });
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Returns the launching intent as the result data, so the caller gets its own
                // extras back with RESULT_OK.
                setResult(RESULT_OK, getIntent());
                VideoPlayActivity.this.finish();
            }
        });
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True marks the event as handled for a first, non-repeated Back press and for Search;
        // every other key returns false and the superclass handler is never called.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || (keyCode == KeyEvent.KEYCODE_SEARCH);
    }

    private class VideoController extends MediaController {

        public VideoController(Context context) {
            super(context);
        }

        @Override
        public void setAnchorView(View view) {
            super.setAnchorView(view);
            Button closeButton = new Button(getContext());
            closeButton.setBackgroundResource(R.drawable.button_template_selector);
            closeButton.setPadding(10, 0, 0, 10);
            closeButton.setText(R.string.Video_skip);
            TextUtility.setTextStyle(closeButton, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ends the activity exactly as playback completion does, so a caller cannot
                    // tell a skip from a finished video by the result code.
                    setResult(RESULT_OK, getIntent());
                    VideoPlayActivity.this.finish();
                }
            });

            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            frameParams.gravity = Gravity.RIGHT;
            addView(closeButton, frameParams);
        }
    }
}
