// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.objects.collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** Reads JSON into maps (keys in order) and lists; null stays null. */
public class JSONParser {
    private String text;
    public void Initialize(String text) {
        this.text = text;
    }
    public Map NextObject() throws org.json.JSONException {
        Map m = new Map();
        m.setObject((java.util.Map<?, ?>) convert(new JSONTokener(text).nextValue()));
        return m;
    }
    private static Object convert(Object o) throws org.json.JSONException {
        if (o instanceof JSONObject) {
            LinkedHashMap<String, Object> m = new LinkedHashMap<String, Object>();
            for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();) {
                String key = k.next();
                m.put(key, convert(((JSONObject) o).get(key)));
            }
            return m;
        }
        if (o instanceof JSONArray) {
            ArrayList<Object> l = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) o).length(); i++)
                l.add(convert(((JSONArray) o).get(i)));
            return l;
        }
        return o == JSONObject.NULL ? null : o;
    }
}
