// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A map that keeps its keys in the order they were first put. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Map extends AbsObjectWrapper<java.util.Map> {
    public void Initialize() {
        setObject(new LinkedHashMap());
    }
    public void Put(Object key, Object value) {
        getObject().put(key, value);
    }
    public Object Get(Object key) {
        return getObject().get(key);
    }
    public Object GetDefault(Object key, Object defaultValue) {
        return getObject().containsKey(key) ? getObject().get(key) : defaultValue;
    }
    public void Remove(Object key) {
        getObject().remove(key);
    }
    public void Clear() {
        getObject().clear();
    }
    public int getSize() {
        return getObject().size();
    }
    public Object GetKeyAt(int index) {
        return Keys().Get(index);
    }
    /** A copy of the keys, in order. */
    public List Keys() {
        List l = new List();
        l.setObject(new ArrayList(getObject().keySet()));
        return l;
    }
}
