/*
 * Tests WebViewActivity opened with "LinkUrl" and "LinkTitle" extras. It checks that the page
 * loads under that title and that links stay inside the WebView. It checks that the progress bar
 * hides when a page finishes. Back first hides a full-screen custom view, then steps back through
 * the WebView history, then leaves. Up leaves at once, whatever the history.
 */
package com.allavex.eyesavernightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allavex.eyesavernightmode.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The same asset URL that the main screen's privacy policy menu item sends.
     */
    private static final String PAGE = "file:///android_asset/privacy_policy.html";

    private WebViewActivity activity;
    private WebView webView;
    private ShadowWebView browser;

    @Before
    public void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("LinkUrl", PAGE).putExtra("LinkTitle", "Privacy Policy");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView);
        browser = shadowOf(webView);
    }

    private View content() {
        // The first child of the content frame is the page layout until a custom view takes its
        // place.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void loadsThePageUnderItsTitleAndKeepsLinksInside() {
        assertEquals(PAGE, browser.getLastLoadedUrl());
        assertEquals("Privacy Policy", activity.getTitle().toString());

        WebViewClient client = browser.getWebViewClient();
        // The client answers true and loads the URL itself, so the link opens in this WebView and
        // not in a browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertEquals("https://example.com/next", browser.getLastLoadedUrl());
        View progress = activity.findViewById(R.id.progressBar1);
        // The progress bar stays visible while a page loads and is hidden by onPageFinished.
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, "https://example.com/next");
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backHidesTheFullScreenViewThenStepsThroughHistoryThenLeaves() {
        View page = content();
        final boolean[] hidden = {false};
        View video = new View(activity);
        // Showing a custom view puts it first in the content frame, in place of the page.
        browser.getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertSame(video, ((ViewGroup) content()).getChildAt(0));

        // The first Back only hides the custom view. It calls the callback and restores the page
        // without going back in the history.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertSame(page, content());
        assertEquals(0, browser.getGoBackInvocations());

        // With history present, Back calls goBack once and the activity stays open.
        browser.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, browser.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, Back finishes the activity.
        browser.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upLeavesAtOnce() {
        browser.setCanGoBack(true);
        // Up finishes even when the WebView could go back.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }
}
