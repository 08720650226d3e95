// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a;

/** Gets the result of an activity started by BA.startActivityForResult. */
public interface IOnActivityResult {
    void ResultArrived(int resultCode, android.content.Intent data);
}
