// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a;

/** Marks a module's activity. */
public interface B4AActivity {
}
