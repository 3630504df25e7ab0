/*
 * Shows web content in a fragment, either a page loaded from a URL or an HTML string, picked from
 * the hosting component's arguments or from the fragment's argument bundle. setupFragment finds
 * the WebView, shows a progress bar while pages load, installs a client that sends tapped links
 * out of the app, and sets JavaScript from the bundle. bindContents runs in onActivityCreated and
 * again each time the menu becomes visible. It works out the flags and content, loads them, and
 * then swaps in a client that keeps links in the app. The mShowNavigation flag it sets decides
 * whether refresh, back and forward menu items appear.
 */
package com.dralatix.qmactivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class QMWebFragment extends QMFragment {

    /**
     * Arguments taken in onCreate; every later step reads its flags and content from here.
     */
    private Bundle bundle;
    protected WebView webView;
    /**
     * Written by bindContents and read by onCreateOptionsMenu, so the menu only reflects it after
     * the menu is recreated.
     */
    protected boolean mShowNavigation = false;

    public static QMWebFragment newInstance(Bundle bundle){
        QMWebFragment f = new QMWebFragment();
        f.setArguments(bundle);
        return f;
    }

    public QMWebFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = getArguments();

        setHasOptionsMenu(true);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qmwebview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setupFragment(view);
        styleViews();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound here, once QMFragment has found the component whose literal is shown.
        bindContents();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Rebinding is skipped until onCreateView has set webView, since visibility can change
        // before the view exists.
        if(menuVisible){
            if(webView != null){
                bindContents();
            }
        }
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);

        webView = (WebView) view.findViewById(R.id.qmWebViewWebView);


        webView.setWebChromeClient(new WebChromeClient() {
            // Every progress report shows the bar, and only a report of 100 hides it again.
            public void onProgressChanged(WebView view, int progress) {
                setLoadingProgressBarVisible(true);
                if (progress == 100) {
                    setLoadingProgressBarVisible(false);
                }
            }
        });

        setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // JavaScript defaults to on: a null bundle, or a bundle without the key, both give true.
        enableJavascriptForWebView(bundle == null || bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, true));
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        String literalString = null;

        // These bundle values are overwritten in both branches below, so the start values only
        // matter as defaults.
        boolean launchInDeviceBrowser = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
        boolean loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
        boolean enableZooming = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);

        if(qComponent != null) {
            // A component argument can only switch a flag on. If it is false, the bundle decides,
            // so component false with bundle true gives true.
            launchInDeviceBrowser = qComponent.getArgumentBoolean("LaunchDeviceBrowser", false) ?
                    true : bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
            loadFromWeb = qComponent.getArgumentBoolean("LoadFromWeb", false) ?
                    true : bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
            enableZooming = qComponent.getArgumentBoolean("Zooming", false) ?
                    true : bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
            mShowNavigation = qComponent.getArgumentBoolean("ShowNavigation", false) ?
                    true : bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);

            // The text comes from the literal named by the "SettingKey" argument, and falls back
            // to the literal named by the component's "value" extra when that is empty.
            String localizableLiteralKey = qComponent.getArgument("SettingKey");
            literalString = Literal.getLiteralStringByKey(localizableLiteralKey);
            if (TextUtils.isEmpty(literalString)) {
                String literalKey = qComponent.getExtraWithKey("value");
                literalString = Literal.getLiteralStringByKey(literalKey);
            }
        } else {
            //Unable to retrieve QMComponent, load from bundle
            launchInDeviceBrowser = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
            loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, false);
            enableZooming = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
            mShowNavigation = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
        }

        String extra = "";
        // Content is taken from the first source present: a resolved literal, then "url", then
        // QM_WEBVIEW_URL, then QM_WEBVIEW_CONTENT. A literal keeps the flags worked out above. The
        // two URL keys force web loading, zooming and navigation on, and raw content forces all
        // three off.
        if (!TextUtils.isEmpty(literalString)) {
            extra = literalString;
            if(TextUtils.isEmpty(extra)){
                // if this is empty, fall back to the component's raw extra
                extra = qComponent.extra;
            }
        }else if (bundle.containsKey("url")) {
            extra = bundle.getString("url");
            loadFromWeb = true;
            enableZooming = true;
            mShowNavigation = true;
        } else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_URL)) {
            // toString lets this key hold any object type, not only a String.
            extra = bundle.get(QMBundleKeys.QM_WEBVIEW_URL).toString();
            loadFromWeb = true;
            enableZooming = true;
            mShowNavigation = true;
        } else if (bundle.containsKey(QMBundleKeys.QM_WEBVIEW_CONTENT)) {
            extra = bundle.getString(QMBundleKeys.QM_WEBVIEW_CONTENT);
            loadFromWeb = false;
            enableZooming = false;
            mShowNavigation = false;
        }

        // When this flag is set, nothing is loaded into the WebView and the client is not swapped,
        // so the out-of-app client from setupFragment stays in place.
        if (launchInDeviceBrowser) {
            if (!TextUtils.isEmpty(extra))
                launchInDeviceBrowser(extra);
        } else {

            if (loadFromWeb) {
                if (!TextUtils.isEmpty(extra)) {
                    loadUrlInWebview(webView, extra);
                }
            } else {
                // remove the background color of the webview before setting the HTML content
                webView.setBackgroundColor(Color.TRANSPARENT);
                if (!TextUtils.isEmpty(extra)) {
                    TextUtility.setTextInWebView(webView, extra, QMSnapEvent.STYLE.SECONDARY_RGB_COLOR, false);
                }
            }

            if (enableZooming)
                enableZooming();

            // From here on, tapped links load inside this WebView, except mailto: and tel: links.
            setWebviewClientToHandleUrlClicksToStayInApp();
        }


    }

    @Override
    protected void styleViews() {

    }

    private void loadUrlInWebview(WebView view, String url) {
        if(!url.matches(QMWebActivity.URL_WITH_SCHEME))
            url = "http://" + url;

        // The match is a case-insensitive substring check on the full URL. The user agent and DOM
        // storage settings stay on the WebView for later loads too.
        if(url.toLowerCase().contains("twitter") || url.toLowerCase().contains("linkedin")) {
            view.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
            view.getSettings().setDomStorageEnabled(true);
        }

        // When offline, nothing is loaded and the menu is not refreshed.
        if(ActivityUtility.isOnlineForAction(mContext)) {
            view.loadUrl(url);
            invalidateOptionsMenu();
        }
    }

    // Currently does nothing.
    private void launchInDeviceBrowser(String url) {
    }

    /**
     * Pinch zoom works without the on-screen controls. Overview mode with a wide viewport starts
     * the page zoomed out to fit the screen width.
     */
    private void enableZooming() {
        final WebSettings setting = webView.getSettings();
        setting.setSupportZoom(true);

        setting.setBuiltInZoomControls(false);

        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
    }

    protected void setWebviewClientToHandleUrlClicksToStayInApp() {
        // Each link returns true, so the WebView never navigates by itself. Other links pass
        // through loadUrlInWebview, which applies the scheme prefix, the user-agent change and the
        // online check.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto: and tel: links go to the mail composer and the dialer, as in the
                // device-browser client, instead of being loaded as web addresses.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    ActivityUtility.showEmailComposer(mContext, mt.getTo(), mt.getSubject(), mt.getBody());
                    return true;
                } else if (url.startsWith("tel:")) {
                    ActivityUtility.dialNumber(mContext, Uri.parse(url));
                    return true;
                }
                loadUrlInWebview(view, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Recreating the menu lets onPrepareOptionsMenu update the back and forward states
                // for the new page.
                invalidateOptionsMenu();
            }
        });
    }

    protected void setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A hit type above UNKNOWN_TYPE means the tap landed on a known target, and those
                // links leave the app. Navigations with no hit target load in place.
                if (view.getHitTestResult() != null && view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE){
                    if(url.startsWith("mailto:")) {
                        MailTo mt = MailTo.parse(url);
                        ActivityUtility.showEmailComposer(mContext, mt.getTo(), mt.getSubject(), mt.getBody());
                    } else if (url.startsWith("tel:")) {
                        Uri phoneUri = Uri.parse(url);
                        ActivityUtility.dialNumber(mContext, phoneUri);
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        ActivityUtility.openInDeviceBrowser(mContext, url);
                    } else {
                        // Schemes other than mailto, tel and http(s) go to whichever installed app
                        // handles ACTION_VIEW for that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link, so the tap is ignored.
                        }
                    }
                } else {
                    loadUrlInWebview(view, url);
                }

                // Returning true in both branches means this client always handles the navigation
                // itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                invalidateOptionsMenu();
            }
        });
    }

    protected void enableJavascriptForWebView(boolean enabled) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(enabled);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With mShowNavigation false, no items are inflated, and onPrepareOptionsMenu finds
        // nothing to enable.
        if (mShowNavigation)
            inflater.inflate(R.menu.menu_webview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.refresh:
                webView.reload();
                break;

            case R.id.webview_back:
                if (webView.canGoBack()) {

                    // The previous entry is one below the current index. canGoBack being true
                    // means this index is at least 0.
                    int index = webView.copyBackForwardList().getCurrentIndex()-1;
                    String backUrl = webView.copyBackForwardList().getItemAtIndex(index).getUrl();

                    // When the previous entry is "app:html", the content is rebuilt through
                    // bindContents instead of going back in the WebView history.
                    if ("app:html".equals(backUrl)) {
                        bindContents();
                    } else {
                        webView.goBack();
                    }

                    invalidateOptionsMenu();
                }
                break;

            case R.id.webview_forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                    invalidateOptionsMenu();
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem webviewBack = menu.findItem(R.id.webview_back);
        MenuItem webviewForward = menu.findItem(R.id.webview_forward);
        // Items can be missing when the navigation menu was not inflated, so each one is
        // null-checked.
        if (webviewBack != null) webviewBack.setEnabled(webView.canGoBack());
        if (webviewForward != null) webviewForward.setEnabled(webView.canGoForward());
    }

}
