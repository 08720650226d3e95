// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.HashMap;

/** A service as its module sees it. */
public class ServiceHelper {
    public int AutomaticForegroundMode;
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }
    /** Nothing is set up per process in this stand-in. */
    public static void init() {
    }
    public void StartForeground(int id, Notification notification) {
        service.startForeground(id, notification);
    }

    /** Starting modules. This app has no starter module, so nothing is ever waited for. */
    public static class StarterHelper {
        /** Subs that CallSubDelayed holds, by service class, until the service starts. */
        public static final HashMap<String, ArrayList<String>> delayed = new HashMap<String, ArrayList<String>>();

        public static boolean startFromActivity(android.app.Activity activity, BA processBA, Runnable afterStart, boolean isMain) {
            return true;
        }
        public static boolean startFromServiceCreate(BA processBA, boolean isService) {
            return true;
        }
        /** Runs the start, then the subs held for this service. */
        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            handleStart.run();
            ArrayList<String> subs = delayed.remove(processBA.className);
            if (subs != null)
                for (String sub : subs)
                    processBA.raiseEvent(null, sub);
            return true;
        }
        public static void addWaitForLayout(Runnable r) {
            BA.handler.post(r);
        }
        public static void removeWaitForLayout() {
        }
        /** A receiver starts its service in the foreground, as the app may be in the background. */
        public static void startServiceFromReceiver(Context context, Intent intent, boolean keepAwake, Class<?> baClass) {
            context.startForegroundService(intent);
        }
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper service, BA processBA) {
            IntentWrapper i = new IntentWrapper();
            i.setObject(intent);
            return i;
        }
    }
}
