// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a;

/** The message box that is showing; the activity closes it when it pauses. */
public class Msgbox {
    public static boolean isDismissing;
    public static android.app.Dialog visible;
    public static void dismiss(boolean close) {
        isDismissing = true;
        if (close && visible != null)
            visible.dismiss();
        visible = null;
    }
}
