/*
 * Launches main the way a phone's launcher does and checks the WebView it sets up: the site's URL
 * loaded, a user agent ending in the app tag, and both JavaScript bridges registered under their
 * page names.
 */
package ir.dallerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class BuildTest extends AppHelper {
    @Test
    public void mainLoadsTheSiteWithTheAppTagAndBridges() throws Exception {
        launch(null);
        assertEquals("https://app.example/", shadowOf(wv()).getLastLoadedUrl());
        assertTrue(wv().getSettings().getUserAgentString().endsWith(" TLSKApp/1.0"));
        assertTrue(shadowOf(wv()).getJavascriptInterface("B4A") instanceof main.Bridge);
        assertTrue(shadowOf(wv()).getJavascriptInterface("TlskBiometric") instanceof main.Biometric);
    }
}
