/*
 * Shows either a guidelines page or HTML content fetched from a URL passed in the intent. With the
 * BOOLEAN extra set and the network connected, refreshOnResume requests help/guidelines. A success
 * status or a non-404 error then loads baseUrl plus that path into the WebView, while a 404 swaps
 * the WebView for built-in text. Otherwise requestContent has ConfigController fetch the DATA URL
 * and parse it into contentModel. onMessage then renders that HTML, and onFailure shows an error
 * toast. ContentWebViewClient keeps navigation inside the WebView and drives the progress overlay
 * through the loading flag.
 */
package com.sellalin.playboytvchat.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.ContentParser;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.model.ContentModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

public class WebviewActivity extends BaseActivity {
    private WebView webView;
    private LinearLayout progressBar;
    /**
     * True while a load is in progress. It is set by showProgress and loadContent, cleared by
     * hideProgress, and checked in onPageStarted so the overlay is not shown twice.
     */
    private boolean loading;

    private String contentUrl;
    /**
     * URL of the last finished page. onPageStarted skips the overlay when that same URL starts
     * again.
     */
    private String currentUrl;
    private ContentModel contentModel;
    private boolean showGuidelines = false;

    /**
     * Called from onCreate for the guidelines case. The request only decides whether to fall back
     * to local text: a status of 1 or a non-404 error both end with the WebView loading the
     * guidelines address.
     */
    private void refreshOnResume() {
        try {
            SimpleRequest request = new SimpleRequest(this) {

                @Override
                protected void notifyError(final Exception error) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if ((error != null) && (error.getMessage() != null)) {
                                String notify = "Error Message: " + error.getMessage();

                                // Detection relies on the message text: an error message such as
                                // "HTTP 404" shows the local text, while any message without "404"
                                // loads the page.
                                if (error.getMessage().contains("404")) {
                                    showGuidelinesText();
                                    return;
                                }
                            }

                            // Same address as the success path: baseUrl followed by
                            // "help/guidelines".
                            String url = DocumentController.getInstance().baseUrl() + "help/guidelines";
                            webView.loadUrl(url);
                        }

                    });
                }

                @Override
                protected void notifyStatus(int transactionStatus) {
                    String notify = "handleTransactionCompleted " + transactionStatus;

                    // 1: transaction completed successfully
                    if (transactionStatus == 1) {
                        final String url = DocumentController.getInstance().baseUrl() + "help/guidelines";

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }

                        });
                    }
                }

            }; // eof SimpleRequest

            request.setFullUrl("help/guidelines");

            request.setProgressResource(StringIds.loading);
            // An exception while building or starting the request is only printed, and the screen
            // stays as laid out.
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view change is posted to the main thread, but the flag is cleared at once, so it reads
     * false before the overlay is actually hidden.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {@Override public void run() {progressBar.setVisibility(View.GONE);}});
        loading = false;
    }

    /**
     * loading is set first, so the onPageStarted this load triggers does not add the overlay;
     * onPageFinished later clears it. The parsed text is rendered as UTF-8 HTML with a null base
     * URL.
     */
    private void loadContent() {
        loading = true;
        webView.loadDataWithBaseURL(null, contentModel.getContentText(), "text/html", "UTF-8", null);
    }

    /**
     * The client is attached before loading, so the first page's callbacks reach
     * ContentWebViewClient.
     */
    private void initWebView() {
        webView.setWebViewClient(new ContentWebViewClient());
        loadContent();
    }

    private void showProgress() {
        loading = true;
        runOnUiThread(new Runnable() {@Override public void run() {progressBar.setVisibility(View.VISIBLE);}});
    }

    /**
     * 404 fallback that shows the bundled guidelines text in the scroll view and hides the
     * WebView. It touches views, so it runs inside the runOnUiThread block.
     */
    private void showGuidelinesText() {
        ScrollView scroll = (ScrollView) findViewById(IdIds.guidelines_layout);
        scroll.setVisibility(View.VISIBLE);

        TextView text = (TextView) findViewById(IdIds.guidelines_text);
        text.setText(StringIds.guidelines_body);
        webView.setVisibility(View.GONE);
    }

    private void requestContent() {
        // This activity is passed both as the context and as the callback target. ContentParser
        // fills contentModel, which loadContent reads afterwards.
        ConfigController.getInstance().requestWithActivity(this, this, contentUrl, new ContentParser(contentModel));
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the screen only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.webview_activity);
        hideViewAnimated(IdIds.header_ic_drawer, false);
        showHeaderLogo();
        progressBar = (LinearLayout) findViewById(IdIds.progress_bar);
        contentModel = new ContentModel();

        // DATA carries the content URL, and BOOLEAN selects the guidelines flow, defaulting to
        // false.
        contentUrl = getIntent().getStringExtra("DATA");
        showGuidelines = getIntent().getBooleanExtra("BOOLEAN", false);
        webView = (WebView) findViewById(IdIds.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // Opens at 90% scale with a wide viewport and zoom controls. Caching is turned off, and
        // onDestroy also clears the cache.
        webView.setInitialScale(90);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Guidelines are fetched only when requested and the network is connected. Otherwise,
        // including a guidelines request while offline, the DATA URL is requested.
        if (showGuidelines && NetworkState.factory.get(this).getConnected()) {
            refreshOnResume();
            sessionState.trackScreen("guidelines");
        } else {
            requestContent();
            sessionState.trackScreen("terms_conditions");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    @Override
    public void onMessage(final String message) {
        // The message text is not used. The callback only triggers attaching the client and
        // loading contentModel's HTML on the main thread.
        String notify = "handleDocumentParsed: " + message;

        runOnUiThread(new Runnable() {
            public void run() {
                initWebView();
            }
        });
    }

    @Override
    public void onFailure(String url, Exception e) {
        // On failure only a short generic error toast is shown, and no content is loaded.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(getString(StringIds.error), Toast.LENGTH_SHORT);
            }
        });
    }

    private class ContentWebViewClient extends WebViewClient {

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Records the finished URL for the duplicate check in onPageStarted and clears the
            // overlay and the loading flag.
            currentUrl = url;
            hideProgress();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Skips the overlay when the starting URL equals the last finished one, ignoring case,
            // or when a load has already set loading.
            if ((currentUrl != null) && currentUrl.equalsIgnoreCase(url)) {
                return;
            }

            if (!loading) {
                showProgress();
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the overlay so it does not stay up after a failed load.
            hideProgress();
        }

        /**
         * Loads every navigated URL in this same WebView and returns true, so the link is not
         * handed to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    } // eof ContentWebViewClient

} // eof WebviewActivity
