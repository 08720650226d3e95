// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;

public class ViewWrapper<T extends android.view.View> extends AbsObjectWrapper<T> {
    public static int lastId;
    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }
    public void setHeight(int height) {
        getObject().getLayoutParams().height = height;
        getObject().requestLayout();
    }
}
