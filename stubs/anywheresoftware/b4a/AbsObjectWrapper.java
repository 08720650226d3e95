// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a;

/** Holds the Android object that a wrapper works on. */
public abstract class AbsObjectWrapper<T> {
    private Object object;
    @SuppressWarnings("unchecked")
    public T getObject() {
        return (T) object;
    }
    public void setObject(T o) {
        object = o;
    }
    public boolean IsInitialized() {
        return object != null;
    }
    public static AbsObjectWrapper<?> ConvertToWrapper(AbsObjectWrapper<?> wrapper, Object o) {
        wrapper.object = o;
        return wrapper;
    }
}
