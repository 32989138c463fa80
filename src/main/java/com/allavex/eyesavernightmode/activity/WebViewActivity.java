/*
 * Shows one web page in a WebView, using the address and title passed in the launching intent's
 * extras "LinkUrl" and "LinkTitle". Links followed inside the page load in the same view, with a
 * progress bar shown until the page finishes. The inner chrome client handles full-screen content
 * from the page: it swaps the whole content view for a black container holding the page's view,
 * and it puts the saved layout back when hiding. Back first leaves full screen, then steps through
 * page history, and then closes the activity. The up button closes it at once through the back
 * flag.
 */
package com.allavex.eyesavernightmode.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.allavex.eyesavernightmode.R;

public class WebViewActivity extends AppCompatActivity {

    private WebView myWebView;
    ProgressBar progressBar;
    SpannableString spannableString;
    /**
     * Both stay null when the intent carries no extras.
     */
    String url = null;
    String title = null;
    /**
     * mCustomView is non-null only while full-screen page content is shown; mContentView keeps the
     * normal layout so it can be restored.
     */
    private RelativeLayout mContentView;
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private MyWebChromeClient mWebChromeClient = null;
    /**
     * Set to 1 only by the up button, which makes onBackPressed skip the history and full-screen
     * checks.
     */
    private int back = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("LinkUrl");
            title = extras.getString("LinkTitle");
        }

        // The support action bar is null when the theme provides none, so the up arrow is enabled
        // only when a bar exists.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        spannableString = new SpannableString(title);
        // The span runs from 0 to the title length, so the typeface span covers the whole title.
        spannableString.setSpan(new TypefaceSpan("falling_sky.otf"),0,title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myWebView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar1);

        mWebChromeClient = new MyWebChromeClient();
        myWebView.setWebChromeClient(mWebChromeClient);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only navigation started from inside the page passes through here; the bar is
                // hidden again in onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);

                // Returning true tells the WebView the app has already handled the address,
                // because loadUrl was called above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each page load come from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(true);
        // A wide viewport plus overview mode starts the page zoomed out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        myWebView.loadUrl(url);
        setTitle(spannableString);
    }

    @Override
    public void onBackPressed(){
        // True only when the up button triggered this call.
        if(back == 1){
            super.onBackPressed();
            finish();
            return;
        }
        // While a full-screen view is shown, back hides it through onHideCustomView instead of
        // stepping through the page history.
        if (mCustomViewContainer != null)
            mWebChromeClient.onHideCustomView();
        else if(myWebView.canGoBack())
            myWebView.goBack();
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up button marks the press, so onBackPressed leaves at once.
        back = 1;
        onBackPressed();

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class MyWebChromeClient extends WebChromeClient {

        /**
         * A single match-parent params object is shared by the container and the page's view, so
         * both fill the screen.
         */
        FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Window progress runs from 0 to 10000, so WebView's 0 to 100 is scaled by 100; for
            // example, 45 becomes 4500.
            WebViewActivity.this.setProgress(newProgress * 100);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a full-screen view is already shown, the new one is refused by reporting it
            // hidden straight away.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Hides the normal layout and makes a black full-screen container the activity's
            // content.
            mContentView = findViewById(R.id.activity_web_view);
            mContentView.setVisibility(View.GONE);
            mCustomViewContainer = new FrameLayout(WebViewActivity.this);
            mCustomViewContainer.setLayoutParams(layoutParameters);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);
            view.setLayoutParams(layoutParameters);
            mCustomViewContainer.addView(view);
            mCustomView = view;
            // The callback is kept so the WebView can be told when full screen ends.
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            setContentView(mCustomViewContainer);
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no full-screen view is shown, so extra calls are harmless.
            if (mCustomView == null)
                return;
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomViewContainer = null;
            // Tells the WebView its full-screen view is gone before the saved layout comes back.
            mCustomViewCallback.onCustomViewHidden();
            mContentView.setVisibility(View.VISIBLE);
            setContentView(mContentView);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
