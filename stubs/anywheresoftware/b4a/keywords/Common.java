// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.util.ArrayList;

/** The keywords that the modules call. A component is a module's class, or "" for the calling module. */
public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static float Density = 1;

    public static class KeyCodes extends anywheresoftware.b4a.keywords.constants.KeyCodes {
    }
    public static class Colors {
        public static int ARGB(int alpha, int red, int green, int blue) {
            return android.graphics.Color.argb(alpha, red, green, blue);
        }
    }
    public static class Bit {
        public static int Or(int a, int b) {
            return a | b;
        }
        public static int ParseInt(String s, int radix) {
            return Integer.parseInt(s, radix);
        }
    }
    public static class DateTime {
        public static long getNow() {
            return System.currentTimeMillis();
        }
    }
    public static class Application {
        public static String getPackageName() {
            return BA.applicationContext.getPackageName();
        }
        public static String getVersionName() throws Exception {
            return BA.applicationContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
    }
    /** Files; a map is kept as a properties file. */
    public static class File {
        public static String getDirInternal() {
            return BA.applicationContext.getFilesDir().toString();
        }
        public static boolean Exists(String dir, String name) {
            return new java.io.File(dir, name).exists();
        }
        public static Map ReadMap(String dir, String name) throws java.io.IOException {
            java.util.Properties p = new java.util.Properties();
            try (java.io.Reader r = new java.io.InputStreamReader(new java.io.FileInputStream(new java.io.File(dir, name)), "UTF-8")) {
                p.load(r);
            }
            Map m = new Map();
            m.Initialize();
            for (String k : p.stringPropertyNames())
                m.Put(k, p.getProperty(k));
            return m;
        }
        public static void WriteMap(String dir, String name, Map m) throws java.io.IOException {
            java.util.Properties p = new java.util.Properties();
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) m.getObject()).entrySet())
                p.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(new java.io.File(dir, name)), "UTF-8")) {
                p.store(w, null);
            }
        }
    }

    public static boolean IsNumber(String s) {
        return s.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    }
    public static String NumberFormat2(double number, int minimumIntegers, int maximumFractions, int minimumFractions, boolean groupingUsed) {
        java.text.NumberFormat f = java.text.NumberFormat.getInstance(java.util.Locale.US);
        f.setMinimumIntegerDigits(minimumIntegers);
        f.setMaximumFractionDigits(maximumFractions);
        f.setMinimumFractionDigits(minimumFractions);
        f.setGroupingUsed(groupingUsed);
        return f.format(number);
    }
    public static int Asc(char c) {
        return c;
    }
    public static double Min(double a, double b) {
        return Math.min(a, b);
    }
    /** A percentage of the activity's width or height, in pixels. */
    public static int PerXToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * ba.vg.getWidth());
    }
    public static int PerYToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * ba.vg.getHeight());
    }

    private static Class<?> component(BA ba, Object component) throws ClassNotFoundException {
        return component instanceof Class ? (Class<?>) component : Class.forName(ba.className);
    }
    public static void StartService(BA ba, Object component) throws ClassNotFoundException {
        BA.applicationContext.startService(new Intent(BA.applicationContext, component(ba, component)));
    }
    public static void StopService(BA ba, Object component) throws ClassNotFoundException {
        BA.applicationContext.stopService(new Intent(BA.applicationContext, component(ba, component)));
    }
    /** An alarm whose broadcast reaches the service's receiver, which starts the service. */
    public static void StartServiceAt(BA ba, Object component, long time, boolean duringSleep) throws ClassNotFoundException {
        Class<?> c = component(ba, component);
        Context ctx = BA.applicationContext;
        Intent i = new Intent(ctx, Class.forName(c.getName() + "$" + c.getSimpleName() + "_BR"));
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
    }
    /** Calls the sub on the main thread; a service that is not running is started first and called once it is. */
    public static void CallSubDelayed(BA ba, Object component, String sub) throws Exception {
        Class<?> c = component(ba, component);
        final String event = sub.toLowerCase(BA.cul);
        final BA target = (BA) c.getField("processBA").get(null);
        if (android.app.Service.class.isAssignableFrom(c) && (target == null || target.service == null)) {
            ServiceHelper.StarterHelper.delayed.computeIfAbsent(c.getName(), k -> new ArrayList<String>()).add(event);
            StartService(ba, c);
        } else
            BA.handler.post(new Runnable() { public void run() { target.raiseEvent(null, event); }});
    }
    public static void StartActivity(BA ba, Object activity) throws ClassNotFoundException {
        Intent i = activity instanceof Intent ? (Intent) activity : new Intent(BA.applicationContext, component(ba, activity));
        Activity a = ba.currentActivity();
        if (a == null)
            BA.applicationContext.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else
            a.startActivity(i);
    }
    /** A dialog whose buttons (an empty text leaves one out) raise msgbox_result with the DialogResponse value. */
    public static void Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel, String negative,
            CanvasWrapper.BitmapWrapper icon, final BA ba, boolean cancelable) {
        // This stub's Msgbox2Async returns nothing, unlike the runtime's Msgbox2Async, which
        // returns the dialog object that a caller passes to Wait For as the sender filter.
        Activity a = ba.currentActivity();
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) { ba.raiseEvent(null, "msgbox_result", which); }};
        AlertDialog.Builder b = new AlertDialog.Builder(a).setMessage(message).setTitle(title).setCancelable(cancelable);
        if (positive.length() > 0) b.setPositiveButton(positive, click);
        if (cancel.length() > 0) b.setNeutralButton(cancel, click);
        if (negative.length() > 0) b.setNegativeButton(negative, click);
        if (icon.IsInitialized()) b.setIcon(new android.graphics.drawable.BitmapDrawable(a.getResources(), icon.getObject()));
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) { ba.raiseEvent(null, "msgbox_result", DialogInterface.BUTTON_NEUTRAL); }});
        Msgbox.visible = b.show();
    }
    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object senderFilter) {
        // The sender filter is ignored in this stub, so the sub resumes on the event whoever
        // raised it. The runtime's Wait For with a sender resumes only for events raised by that
        // sender.
        ba.waitFor(event, rs);
    }
}
