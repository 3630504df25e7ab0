/*
 * Runs the OAuth sign-in in a fixed order. Once the activity exists, it asks Twitter for a request
 * token off the UI thread and loads the sign-in page for that token into its WebView. It then
 * waits for the page to redirect to TwitterHelper.CALLBACK_URL. The verifier from that redirect is
 * exchanged, with the stored request token, for an access token on a second background task, and
 * TwitterHelper saves the token. Every outcome ends in close(): failure, refusal or success.
 */
package com.dralatix.twitter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Logs the user in to Twitter: Twitter's sign-in page is shown in a web view, and when Twitter
 * sends the browser back to the callback address the access token is fetched and kept. The
 * fragment then takes itself off the screen and tells the host.
 */
public class TwitterOAuthFragment extends Fragment {

    /**
     * Implemented by the host activity to learn that the sign-in screen has closed itself.
     */
    public interface OnButtonSelectedListener {
        void onBackButtonClicked();
    }

    /**
     * Stays null when the host does not implement the interface; close() checks for that.
     */
    private OnButtonSelectedListener mListener;
    private WebView mWebView;
    /**
     * The same client makes both token requests, so the access-token exchange sees the request
     * token it issued.
     */
    private Twitter mTwitter;
    /**
     * Set before the sign-in page loads, so it is already there when the callback redirect
     * arrives.
     */
    private RequestToken mRequestToken;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnButtonSelectedListener) {
            mListener = (OnButtonSelectedListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code with no layout; the WebView is the fragment's whole view.
        mWebView = new WebView(getActivity());
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For a redirect to CALLBACK_URL ending in "?oauth_token=t&oauth_verifier=v",
                // onAuthorized gets "v". Returning true keeps the WebView from trying to load the
                // callback address itself.
                if (url.startsWith(TwitterHelper.CALLBACK_URL)) {
                    onAuthorized(Uri.parse(url).getQueryParameter("oauth_verifier"));
                    return true;
                }
                return false;
            }
        });
        return mWebView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because TwitterHelper needs the activity.
        mTwitter = TwitterHelper.getInstance(getActivity()).getTwitter();

        new AsyncTask<Void, Void, RequestToken>() {
            @Override
            protected RequestToken doInBackground(Void... params) {
                try {
                    return mTwitter.getOAuthRequestToken(TwitterHelper.CALLBACK_URL);
                } catch (TwitterException e) {
                    QL.with(TwitterOAuthFragment.this).d("Twitter request token failed - " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RequestToken requestToken) {
                // The fragment may have been detached while the network call ran; then there is
                // nothing to show or close.
                if (getActivity() == null) {
                    return;
                }
                // Null comes from the caught TwitterException above.
                if (requestToken == null) {
                    ActivityUtility.showShortToastMessage(getActivity(), "Twitter login failed");
                    close();
                } else {
                    mRequestToken = requestToken;
                    // twitter4j's RequestToken builds its address from the default configuration,
                    // so the address is taken from this client's own.
                    mWebView.loadUrl(mTwitter.getConfiguration().getOAuthAuthenticationURL() + "?oauth_token=" + requestToken.getToken());
                }
            }
        }.execute();
    }

    /**
     * A missing verifier means the user turned the app down.
     */
    private void onAuthorized(final String verifier) {
        // No toast and no saved token in this case; the screen simply closes.
        if (verifier == null) {
            close();
            return;
        }
        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... params) {
                try {
                    return mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                } catch (TwitterException e) {
                    QL.with(TwitterOAuthFragment.this).d("Twitter access token failed - " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                if (getActivity() == null) {
                    return;
                }
                if (accessToken != null) {
                    TwitterHelper.getInstance(getActivity()).saveAccessToken(accessToken);
                } else {
                    ActivityUtility.showShortToastMessage(getActivity(), "Twitter login failed");
                }
                // Closes on success and on failure alike, so the user never stays on a finished
                // sign-in page.
                close();
            }
        }.execute();
    }

    private void close() {
        // Removes the top back stack entry, then tells the host.
        getFragmentManager().popBackStack();
        if (mListener != null) {
            mListener.onBackButtonClicked();
        }
    }
}
