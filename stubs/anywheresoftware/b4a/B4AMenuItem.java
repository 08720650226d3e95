// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a;

/** An options menu item that a module added. */
public class B4AMenuItem {
    public String title;
    public android.graphics.drawable.Drawable drawable;
    public boolean addToBar;
    public String eventName;
}
