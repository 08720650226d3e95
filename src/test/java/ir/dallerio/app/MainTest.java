/*
 * Drives main's WebView, system dialogs and activity results under Robolectric to check what the
 * page's bridge calls and the system's answers lead to. Tests launch main through the helper, then
 * play the page's part (call, pageFinished, chrome client requests) and the system's part (answer,
 * result, display and configuration changes). Answers the chrome client gives back are collected
 * in one list in arrival order, so each test reads them by position. Some tests reset static
 * fields of main or store between steps to reach a branch again or to mimic a new process.
 */
package ir.dallerio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDisplay;

public class MainTest extends AppHelper {
    /**
     * Filled by the chrome client's callbacks: a Uri array or null from each file chooser, and
     * "grant" or "deny" from each camera request.
     */
    final List<Object> answers = new ArrayList<Object>();

    WebChromeClient chrome() {
        return shadowOf(wv()).getWebChromeClient();
    }
    /** The system answers the activity's last permission request. */
    void answer(boolean granted) {
        // Takes the activity's most recent request and sends a single result, 0 for granted and -1
        // for denied, so it fits requests of one permission such as CAMERA or POST_NOTIFICATIONS.
        ShadowActivity.PermissionsRequest r = shadowOf(activity.get()).getLastRequestedPermission();
        activity.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {granted ? 0 : -1});
        idle();
    }
    /** The page asks for files; the answer goes to answers. */
    void choose(final boolean capture) {
        // The capture flag picks main's path: false leads straight to an image picker, true first
        // to a CAMERA permission request, as the tests below assert; nothing arrives in answers
        // until that path ends.
        chrome().onShowFileChooser(wv(), v -> answers.add(v), new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        idle();
    }
    /** The system answers the activity started for a result, and returns the intent that started it. */
    Intent result(int code, Intent data) {
        // Consumes the next activity started for a result, so each call pairs with exactly one
        // pending start; with none pending the lookup fails.
        Intent i = shadowOf(activity.get()).getNextStartedActivityForResult().intent;
        shadowOf(activity.get()).receiveResult(i, code, data);
        return i;
    }
    /** A page at the origin asks for the camera; the answer goes to answers. */
    void askCamera(final String origin) {
        // The request names only RESOURCE_VIDEO_CAPTURE, and grant or deny each record one string,
        // so every request adds exactly one entry.
        chrome().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] r) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        });
        idle();
    }

    /**
     * The sub name matches in any case ("Dev_Query"), and after the stored device the reply
     * carries user id u7; once the WebView shows another site the call adds no javascript: URL, so
     * the last load stays that page.
     */
    @Test
    public void bridgeRaisesTheSubInAnyCaseFromSitePagesOnly() throws Exception {
        launch(null);
        store._setdevice(null, "u7", "t7");
        call("Dev_Query", "");
        assertEquals("javascript:window.__tlskDev&&window.__tlskDev('u7')", last());
        wv().loadUrl("https://other.example/");
        call("dev_query", "");
        assertEquals("https://other.example/", last());
    }
    @Test
    public void devSetAsksForNotificationsThenOpensTheBatterySetting() throws Exception {
        // Starts with no notification permission, so dev_set asks for it before anything else.
        main m = launch(null);
        call("dev_set", "u1:tok1");
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, shadowOf(m).getLastRequestedPermission().requestedPermissions);
        answer(true);
        // The battery dialog appears only after the permission answer; its positive button opens
        // the system's battery-optimization request for this package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", i.getAction());
        assertEquals("package:ir.dallerio.app", i.getDataString());
    }
    @Test
    public void batteryDialogSkipsAnExemptAppAndShowsOnceAndItsNegativeButtonOpensNothing() throws Exception {
        // Granted up front so dev_set goes straight to the battery step with no permission request
        // in between.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main m = launch(null);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        call("dev_set", "u1:tok1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        // Cleared before each further dev_set so the call goes through the asking step again.
        main._askedperms = false;
        call("dev_set", "u1:tok1");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(m).getNextStartedActivity());
        main._askedperms = false;
        call("dev_set", "u1:tok1");
        // The same dialog object is still the latest, so a dialog already shown once is not built
        // again.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }
    @Test
    public void appExitFinishesMain() throws Exception {
        main m = launch(null);
        call("app_exit", "");
        assertTrue(m.isFinishing());
    }
    @Test
    public void applyBarsColoursTheBarsAndTheActivityAgainAtTheNextStart() throws Exception {
        main m = launch(null);
        int before = m.getWindow().getStatusBarColor();
        // Without the leading # the colour is not applied and the status bar keeps its earlier
        // colour.
        call("applybars", "1A2B3C|1");
        assertEquals(before, m.getWindow().getStatusBarColor());
        call("applybars", "#1A2B3C|1");
        // The checks below run after a full destroy and a new launch, so they test the colour main
        // applies at start from what the earlier call kept.
        activity.pause().stop().destroy();
        m = launch(null);
        assertEquals(0xFF1A2B3C, m.getWindow().getStatusBarColor());
        assertEquals(0xFF1A2B3C, m.getWindow().getNavigationBarColor());
        // 0x2010 combines the light status bar flag (0x2000) and light navigation bar flag (0x10);
        // with the second field 1 both are set.
        assertEquals(0x2010, m.getWindow().getDecorView().getSystemUiVisibility() & 0x2010);
        assertEquals(0xFF1A2B3C, ((ColorDrawable) m.layout.getBackground()).getColor());
    }
    @Test
    public void backGoesBackInTheWebViewElseFinishes() throws Exception {
        main m = launch(null);
        shadowOf(wv()).setCanGoBack(true);
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // With history, back calls goBack once and main stays open; without it the same key
        // finishes main.
        assertEquals(1, shadowOf(wv()).getGoBackInvocations());
        assertFalse(m.isFinishing());
        shadowOf(wv()).setCanGoBack(false);
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(m.isFinishing());
    }
    @Test
    public void sitePagesStayInTheWebViewAndOthersOpenOutside() throws Exception {
        main m = launch(null);
        WebViewClient c = shadowOf(wv()).getWebViewClient();
        // Paths and a query right after the host both count as the site and stay in the WebView.
        assertFalse(c.shouldOverrideUrlLoading(wv(), "https://app.example/chat"));
        assertFalse(c.shouldOverrideUrlLoading(wv(), "https://app.example?x=1"));
        // A host that only begins with the site's host counts as outside; the view activity it
        // starts is drained so the next check reads its own intent.
        assertTrue(c.shouldOverrideUrlLoading(wv(), "https://app.example.other/"));
        shadowOf(m).getNextStartedActivity();
        assertTrue(c.shouldOverrideUrlLoading(wv(), "https://other.example/x"));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://other.example/x", i.getDataString());
    }
    @Test
    public void fileChooserAnswersPickedImagesOrNull() throws Exception {
        launch(null);
        Uri a = Uri.parse("content://media/1"), b = Uri.parse("content://media/2");
        choose(false);
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Picking starts ACTION_PICK_IMAGES; both clip items come back in order as the first
        // answer, and the cancelled second chooser answers null.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, result(Activity.RESULT_OK, picked).getAction());
        choose(false);
        result(Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[] {a, b}, (Uri[]) answers.get(0));
        assertNull(answers.get(1));
    }
    @Test
    public void captureAsksForTheCameraAndAnswersThePhotoOrNull() throws Exception {
        launch(null);
        choose(true);
        // Capture asks for CAMERA first; once granted, main starts ACTION_IMAGE_CAPTURE with an
        // EXTRA_OUTPUT under the app's provider.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity.get()).getLastRequestedPermission().requestedPermissions[0]);
        answer(true);
        // RESULT_OK with no data still answers the output Uri, because the photo is written to
        // that Uri, not returned in the intent.
        Intent i = result(Activity.RESULT_OK, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        Uri photo = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertTrue(photo.toString().startsWith("content://ir.dallerio.app.provider/"));
        choose(true);
        // Refusing the camera answers null without starting the camera.
        answer(false);
        assertArrayEquals(new Uri[] {photo}, (Uri[]) answers.get(0));
        assertNull(answers.get(1));
    }
    @Test
    public void webCameraRequestFromTheSiteFollowsThePermissionOthersAreDenied() throws Exception {
        launch(null);
        askCamera("https://app.example");
        answer(true);
        askCamera("https://app.example");
        answer(false);
        // A request from another origin is denied at once, with no permission request, so no
        // answer() follows it.
        askCamera("https://other.example");
        assertEquals(List.of("grant", "deny", "deny"), answers);
    }
    @Test
    public void keyboardHeightSetsTheWebViewHeightCappedAtTheActivity() throws Exception {
        main m = launch(null);
        int[] top = new int[2];
        wv().getLocationOnScreen(top);
        // The display is set to end 200 pixels below the WebView's top, so the visible height
        // below the top, and the WebView's height, is 200.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(top[1] + 200);
        wv().getRootView().getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals(200, wv().getLayoutParams().height);
        // A display three times the layout's height would exceed it, so the height is capped at
        // the layout's own height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(m.layout.getHeight() * 3);
        wv().getRootView().getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals(m.layout.getHeight(), wv().getLayoutParams().height);
    }
    @Test
    public void nightModeReachesThePage() throws Exception {
        launch(null);
        // A finished page gets the current night state, false under the default configuration; an
        // application configuration change with UI_MODE_NIGHT_YES pushes true.
        pageFinished();
        assertEquals("javascript:window.__tlskNight=false;window.__tlskSys&&window.__tlskSys(false)", last());
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        app.onConfigurationChanged(c);
        idle();
        assertEquals("javascript:window.__tlskNight=true;window.__tlskSys&&window.__tlskSys(true)", last());
    }
    @Test
    public void biometricBridgeAnswersThePage() throws Exception {
        launch(null);
        main.Biometric bio = (main.Biometric) shadowOf(wv()).getJavascriptInterface("TlskBiometric");
        ShadowBiometricManager manager = Shadow.extract(app.getSystemService(BiometricManager.class));
        // available() follows the BiometricManager's answer each time it is called.
        manager.setCanAuthenticate(true);
        assertTrue(bio.available());
        manager.setCanAuthenticate(false);
        assertFalse(bio.available());
        // An empty title falls back to "Unlock"; the quote in the id is dropped before the id goes
        // into the result script, so 'ab-1' comes back.
        bio.authenticate("a'b-1", "");
        idle();
        assertEquals("Unlock", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("window.tlskBiometricResult&&window.tlskBiometricResult('ab-1',true)", shadowOf(wv()).getLastEvaluatedJavascript());
        bio.authenticate("x", "Sign in");
        idle();
        assertEquals("Sign in", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        // An error ends the session with false for that id.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(5, "cancelled");
        idle();
        assertEquals("window.tlskBiometricResult&&window.tlskBiometricResult('x',false)", shadowOf(wv()).getLastEvaluatedJavascript());
    }
    @Test
    public void pausingLeavesTheForeground() throws Exception {
        launch(null);
        activity.pause();
        // main._foreground is false while paused and true again after resume.
        assertFalse(main._foreground);
        activity.resume();
        idle();
        assertTrue(main._foreground);
    }
    @Test
    public void settingsComeBackFromTheFileInANewProcess() throws Exception {
        launch(null);
        store._setcursor(null, 1234567);
        // Running the store's process globals again reads the file afresh, so the value set before
        // comes back as in a new process.
        store._process_globals();
        assertEquals(1234567, store._cursor(null));
    }
    @Test
    public void onlyANumericChatTagOpensAChat() throws Exception {
        // A chat tag whose id is not a number opens no chat: the first load stays the plain site
        // URL.
        launch(new Intent(app, main.class).putExtra("Notification_Tag", "chat:x"));
        assertEquals("https://app.example/", last());
    }
    @Test
    public void storeReadsMissingAndOddValues() throws Exception {
        launch(null);
        // A missing notify value reads as on; a cursor stored as "12.0" reads as 12, a non-number
        // as 0, and a notify value of "yes" as off.
        assertTrue(store._notifyon(null));
        store._setstr(null, "cursor", "12.0");
        assertEquals(12, store._cursor(null));
        store._setstr(null, "cursor", "x");
        assertEquals(0, store._cursor(null));
        store._setstr(null, "notify", "yes");
        assertFalse(store._notifyon(null));
    }
}
