/*
 * Checks that the terms, privacy and content guidelines pages come from the backend. page() taps a
 * Settings row and expects a DynamicPageActivity whose DATA extra starts with the backend's base
 * URL. It then waits until the page text equals the backend's HTML rendered as text, and checks
 * that the row's label is the title. The guidelines test goes from the drawer header to the
 * profile, video management and a web view, and requires that the backend received a request for
 * the loaded URL.
 */
package com.sellalin.playboytvchat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Html;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.SettingsActivity;
import com.sellalin.playboytvchat.SettingsTest;
import com.sellalin.playboytvchat.user_managment.media.VideoManagementActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.R;
import com.sellalin.xpandedlibrary.StringIds;

import org.junit.Test;

import backend.Backend;

/** Jobs 93 and 94: the terms, privacy and content guidelines pages, as the server gives them. */
public class WebPagesTest extends AppTest
{
    /** Opens the page from its Settings row and waits for the server's text. */
    static void page(SettingsActivity settings, int row, String name)
    {
        SettingsTest.tap(settings, row);
        DynamicPageActivity page = next(DynamicPageActivity.class);
        assertTrue(page.getIntent().getStringExtra("DATA").startsWith(Backend.baseUrl()));
        // The page is compared after Html.fromHtml because the screen shows rendered text, not the
        // markup the backend serves; for example, "<b>Hi</b>" becomes "Hi".
        String expected = Html.fromHtml(Backend.get().pages.get(name)).toString();
        waitFor(name, () -> ((TextView) page.findViewById(IdIds.dynamic_page_content)).getText().toString().equals(expected));
        // The row argument is a string resource id, so the same id gives both the row's label and
        // the expected title.
        assertEquals(settings.getString(row), page.getSupportActionBar().getTitle());
    }

    @Test
    public void termsAndPrivacyFromTheServersUrls()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        SettingsActivity settings = SettingsTest.openSettings(hub).get();
        page(settings, StringIds.settings_terms_of_use, "terms");
        page(settings, StringIds.settings_privacy_policy, "privacy");
    }

    @Test
    public void contentGuidelinesFromTheServer()
    {
        NavigationDrawerActivity hub = loginAs("chloe", "chloe123");
        tap(drawer(hub).getHeaderView(0));
        // The add-video view gets its click listener only after the profile loads, so the test
        // waits for both the view and its listener before tapping.
        waitFor("my profile", () -> hub.findViewById(IdIds.user_profile_media_video_add) != null
                && hub.findViewById(IdIds.user_profile_media_video_add).hasOnClickListeners());
        // chloe has a video: its edit icon opens the video management
        tap(hub.findViewById(IdIds.user_profile_media_video_add));
        VideoManagementActivity videos = next(VideoManagementActivity.class);
        tap(videos.findViewById(R.id.grid_btn_public));
        WebviewActivity guidelines = next(WebviewActivity.class);
        WebView web = guidelines.findViewById(IdIds.webview);
        waitFor("the guidelines page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // the server answered the app's request for the page, and the web view shows that address
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Backend.baseUrl()) && url.endsWith("/help/guidelines"));
        assertTrue(Backend.get().requests.stream().anyMatch(l -> l.endsWith(url.substring(Backend.baseUrl().length() - 1))));
    }
}
