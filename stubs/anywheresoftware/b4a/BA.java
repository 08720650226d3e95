// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** A module's runtime: its subs by event name, the events waited for, and the activity it runs in. */
public class BA {
    public static Context applicationContext;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Locale cul = Locale.US;
    public final Context context;
    public final Activity activity;
    public final BALayout vg;
    public final BA processBA;
    public final String className;
    public final SharedProcessBA sharedProcessBA;
    public HashMap<String, Method> htSubs = new HashMap<String, Method>();
    public Service service;
    public Exception lastException;
    private boolean paused;
    private final ArrayList<Runnable> heldWhilePaused = new ArrayList<Runnable>();
    private final HashMap<String, ArrayList<ResumableSub>> waiting = new HashMap<String, ArrayList<ResumableSub>>();
    private final HashMap<Integer, IOnActivityResult> results = new HashMap<Integer, IOnActivityResult>();
    private int lastRequestCode;

    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
    }
    public interface IterableList {
        int getSize();
        Object Get(int index);
    }
    /** A sub that waits for events: resume runs it on from its state, with the event's values. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;
        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    /** An activity's BA (processBA given) raises its events through the module's process BA. */
    public BA(Context context, BALayout vg, BA processBA, String packageName, String className) {
        applicationContext = context.getApplicationContext();
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.vg = vg;
        this.processBA = processBA == null ? this : processBA;
        this.className = className;
        this.sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
    }
    /** The module's subs: its public static methods named _sub, under the lowercased name. */
    public void loadHtSubs(Class<?> module) {
        for (Method m : module.getDeclaredMethods())
            if (m.getName().startsWith("_") && Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()))
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
    }
    public boolean subExists(String sub) {
        return processBA.htSubs.containsKey(sub.toLowerCase(cul));
    }
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }
    public void setActivityPaused(boolean value) {
        processBA.paused = value;
        if (!value) {
            // events that came while the module was paused are raised now, in order
            for (Runnable r : processBA.heldWhilePaused)
                handler.post(r);
            processBA.heldWhilePaused.clear();
        }
    }
    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }
    /** Resumes the subs waiting for the event, else runs the module's sub of that name. */
    public Object raiseEvent2(final Object sender, boolean allowDuringPause, String event, final boolean throwErrorIfMissingSub, final Object... params) {
        final BA p = processBA;
        final String name = event.toLowerCase(cul);
        if (p.paused && !allowDuringPause) {
            p.heldWhilePaused.add(new Runnable() { public void run() { p.raiseEvent2(sender, false, name, throwErrorIfMissingSub, params); }});
            return null;
        }
        Object[] args = params == null ? new Object[0] : params;
        try {
            ArrayList<ResumableSub> w = p.waiting.remove(name);
            if (w != null) {
                for (ResumableSub rs : w)
                    rs.resume(p, args);
                return null;
            }
            Method m = p.htSubs.get(name);
            if (m == null) {
                if (throwErrorIfMissingSub)
                    throw new RuntimeException("Sub " + name + " was not found.");
                return null;
            }
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        raiseEventFromDifferentThread(sender, null, 0, event, false, params);
    }
    /** Posts the event to the main thread. */
    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event, final boolean throwErrorIfMissingSub, final Object[] params) {
        handler.post(new Runnable() { public void run() { raiseEvent2(sender, false, event, throwErrorIfMissingSub, params); }});
    }
    /** Parks the sub until the event is raised on this module. */
    public void waitFor(String event, ResumableSub rs) {
        processBA.waiting.computeIfAbsent(event.toLowerCase(cul), k -> new ArrayList<ResumableSub>()).add(rs);
    }
    /** A module's lifecycle hook is a sub of the hook's name; none handled it when this is false. */
    public boolean runHook(String hook, Object target, Object[] args) {
        return subExists(hook) && Boolean.TRUE.equals(raiseEvent2(target, true, hook, false, args));
    }
    /** The activity this module shows now, or null. */
    public Activity currentActivity() {
        BA a = sharedProcessBA.activityBA == null ? null : sharedProcessBA.activityBA.get();
        return a == null ? null : a.activity;
    }
    public void startActivityForResult(IOnActivityResult callback, Intent intent) {
        int code = ++processBA.lastRequestCode & 0xffff;
        processBA.results.put(code, callback);
        currentActivity().startActivityForResult(intent, code);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IOnActivityResult r = processBA.results.remove(requestCode);
        if (r != null)
            r.ResultArrived(resultCode, data);
    }
    public void setLastException(Exception e) {
        lastException = e;
        Log.w("B4A", e);
    }
    public static void LogInfo(String text) {
        Log.i("B4A", text);
    }
    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }
    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }
    public static double ObjectToNumber(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }
    public static long ObjectToLongNumber(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : (long) Double.parseDouble(String.valueOf(o));
    }
    public static boolean ObjectToBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(String.valueOf(o));
    }
    public static String NumberToString(int n) {
        return String.valueOf(n);
    }
}
