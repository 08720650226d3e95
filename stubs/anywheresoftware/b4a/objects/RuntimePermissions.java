// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.objects;

import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

/** Dangerous permissions: the answer comes as activity_permissionresult (permission, granted). */
public class RuntimePermissions {
    public final String PERMISSION_CAMERA = android.Manifest.permission.CAMERA;
    public final String PERMISSION_RECORD_AUDIO = android.Manifest.permission.RECORD_AUDIO;
    /** Already granted: the event follows at once (posted, so after the caller's WaitFor); else the activity asks. */
    public void CheckAndRequest(BA ba, String permission) {
        if (BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            ba.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, new Object[] {permission, true});
        else
            ba.currentActivity().requestPermissions(new String[] {permission}, 1);
    }
}
