package ir.dallerio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import anywheresoftware.b4a.objects.ServiceHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Shared by the tests: a new process, main started as the launcher starts it, the page's calls, the system's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHelper.Loads.class)
public abstract class AppHelper {
    /** Every URL that the WebView is asked to load, in order; a javascript: URL runs in the page and leaves it showing. */
    @Implements(WebView.class)
    public static class Loads extends ShadowWebView {
        static final List<String> urls = new ArrayList<String>();
        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            if (!url.startsWith("javascript:"))
                super.loadUrl(url);
        }
    }
    protected Application app;
    protected ActivityController<main> activity;
    protected ServiceController<notifyservice> service;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main.processBA = null;
        main.isFirst = true;
        notifyservice.processBA = null;
        for (String f : new String[] {"processGlobalsRun", "nightWatched"}) {
            java.lang.reflect.Field field = main.class.getDeclaredField(f);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        ServiceHelper.StarterHelper.delayed.clear();
    }
    /** main, as a phone's launcher starts it, or with the given intent (a notification's). */
    protected main launch(Intent intent) throws Exception {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo r = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(app, r.activityInfo.name);
        }
        Loads.urls.clear();
        activity = Robolectric.buildActivity(main.class, intent).setup();
        until(() -> !Loads.urls.isEmpty(), 5);
        return activity.get();
    }
    protected String last() {
        return Loads.urls.get(Loads.urls.size() - 1);
    }
    protected WebView wv() {
        return main.webRef;
    }
    /** The WebView tells its client that the site's page has loaded. */
    protected void pageFinished() {
        shadowOf(wv()).getWebViewClient().onPageFinished(wv(), "https://app.example/");
    }
    /** The page calls CallSub through the B4A bridge. */
    protected void call(String sub, String data) {
        ((main.Bridge) shadowOf(wv()).getJavascriptInterface("B4A")).CallSub(sub, false, data);
        idle();
    }
    /** The system creates the services that the app started and hands them their intents. */
    protected void services() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(notifyservice.class, i).create();
            service.withIntent(i).startCommand(0, 1);
            idle();
        }
    }
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
    /** Runs the main thread until the condition holds, at most about ten seconds; step is the fake time a turn. */
    protected void until(Callable<Boolean> condition, long step) throws Exception {
        for (int n = 0; n < 1000 && !condition.call(); n++) {
            idleFor(step);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
