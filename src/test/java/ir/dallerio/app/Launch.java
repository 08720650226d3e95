package ir.dallerio.app;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The start command's host: Robolectric starts main as a phone's launcher would and prints what the app did. */
public class Launch extends AppHelper {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        launch(null);
        System.out.println("WebView loaded " + shadowOf(wv()).getLastLoadedUrl());
    }
}
