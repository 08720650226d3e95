// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

/** The activity as a module sees it: its root layout, its intent and its end. */
public class ActivityWrapper extends ViewWrapper<BALayout> {
    private BA ba;
    public ActivityWrapper(BA ba, String eventName) {
        reinitializeForShell(ba, eventName);
    }
    public void reinitializeForShell(BA ba, String eventName) {
        this.ba = ba;
        setObject(ba.vg);
    }
    public void AddView(android.view.View view, int left, int top, int width, int height) {
        getObject().addView(view, new BALayout.LayoutParams(left, top, width, height));
    }
    public void Finish() {
        ba.activity.finish();
    }
    /** The activity's current intent, so that extras put here stay with it. */
    public IntentWrapper GetStartingIntent() {
        IntentWrapper i = new IntentWrapper();
        i.setObject(ba.activity.getIntent());
        return i;
    }
}
