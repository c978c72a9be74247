/*
 * Checks the licence and privacy policy screens: each is opened with no intent, its content is
 * read, and its close button must leave it finishing. The privacy test also follows the browser
 * button's chooser to the same URL the WebView loaded.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

public class InfoScreensTest extends OnDevice {

    @Test
    public void licenseShowsTheLicencesAndCloses() {
        LicenseActivity license = open(LicenseActivity.class, null);

        // The licence text is gathered from every TextView in the window, so the phrase may sit in
        // any of them.
        assertTrue(texts(license.getWindow().getDecorView()).contains("Apache License, Version 2.0"));
        license.findViewById(R.id.license_activity_close).performClick();
        assertTrue(license.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsThePageAndCloses() {
        PrivacyPolicyActivity privacy = open(PrivacyPolicyActivity.class, null);
        String page = "https://policy-site.example/music/privacy-policy";

        assertEquals(page, shadowOf((WebView) privacy.findViewById(R.id.privacy)).getLastLoadedUrl());
        privacy.findViewById(R.id.privacy_activity_browser).performClick();
        // The browser button starts a chooser, so the intent that carries the page is unwrapped
        // from EXTRA_INTENT.
        Intent browser = shadowOf(privacy).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page, browser.getDataString());
        privacy.findViewById(R.id.privacy_activity_close).performClick();
        assertTrue(privacy.isFinishing());
    }

    /** All the texts shown under the view. */
    private static String texts(View view) {
        // A TextView ends the recursion with its text and a newline; children of a group are
        // visited depth first, and any other view adds an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
