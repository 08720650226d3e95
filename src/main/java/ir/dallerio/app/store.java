/*
 * Keeps the app's settings, namely device uid, token, sync cursor and the notify and preview
 * switches, as strings in one map cached in the static _m and saved to a file in the internal
 * directory. Each reader and writer calls _load first, so the file is read once per process and
 * later calls use the cache. Each setter rewrites the whole map to disk.
 */
package ir.dallerio.app;

import anywheresoftware.b4a.BA;

public class store {
private static store mostCurrent = new store();
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Created uninitialised in _process_globals; IsInitialized stays false until _load reads or
 * creates it.
 */
public static anywheresoftware.b4a.objects.collections.Map  _m = null;
public static String  _file_name = "";
public ir.dallerio.app.main _main = null;
public ir.dallerio.app.notifyservice _notifyservice = null;
/**
 * Removes only device data; the notify and preview switches survive, so a later _setdevice keeps
 * them.
 */
public static String  _cleardevice(anywheresoftware.b4a.BA _ba) throws Exception{
_load(_ba);
_m.Remove((Object)("uid"));
_m.Remove((Object)("token"));
_m.Remove((Object)("cursor"));
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_file_name,_m);
return "";
}
/**
 * Reads the stored cursor, defaulting to 0: "abc" gives 0 and "12" gives 12 through
 * Double.parseDouble.
 */
public static long  _cursor(anywheresoftware.b4a.BA _ba) throws Exception{
String _s = "";
_s = _getstr(_ba,"cursor","0");
if (anywheresoftware.b4a.keywords.Common.IsNumber(_s)) { 
if (true) return (long) (Double.parseDouble(_s));};
if (true) return (long) (0);
return 0L;
}
public static String  _getstr(anywheresoftware.b4a.BA _ba,String _key,String _def) throws Exception{
_load(_ba);
if (true) return BA.ObjectToString(_m.GetDefault((Object)(_key),(Object)(_def)));
return "";
}
// reads the settings file once, on first use
public static String  _load(anywheresoftware.b4a.BA _ba) throws Exception{
if (_m.IsInitialized()) { 
if (true) return "";};
// If no file exists yet, an empty map is used, and every getter returns its default.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_file_name)) { 
_m = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_file_name);
 }else {
_m.Initialize();
 };
return "";
}
/**
 * A missing key counts as on, since the default is "1".
 */
public static boolean  _notifyon(anywheresoftware.b4a.BA _ba) throws Exception{
if (true) return (_getstr(_ba,"notify","1")).equals("1");
return false;
}
public static boolean  _previewon(anywheresoftware.b4a.BA _ba) throws Exception{
if (true) return (_getstr(_ba,"preview","1")).equals("1");
return false;
}
public static String  _process_globals() throws Exception{
_m = new anywheresoftware.b4a.objects.collections.Map();
_file_name = "tlsk.cfg";
return "";
}
public static String  _setcursor(anywheresoftware.b4a.BA _ba,long _c) throws Exception{
// Saved without grouping separators, so the string stays a plain number that _cursor reads back.
_setstr(_ba,"cursor",anywheresoftware.b4a.keywords.Common.NumberFormat2(_c,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False));
return "";
}
public static String  _setdevice(anywheresoftware.b4a.BA _ba,String _uid,String _tok) throws Exception{
_load(_ba);
_m.Put((Object)("uid"),(Object)(_uid));
_m.Put((Object)("token"),(Object)(_tok));
// A new device starts from cursor 0, so its first poll asks from the beginning.
_m.Put((Object)("cursor"),(Object)("0"));
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_file_name,_m);
return "";
}
public static String  _setnotifyon(anywheresoftware.b4a.BA _ba,boolean _on) throws Exception{
_setstr(_ba,"notify",BA.ObjectToString((_on?"1":"0")));
return "";
}
public static String  _setstr(anywheresoftware.b4a.BA _ba,String _key,String _v) throws Exception{
// The whole map is rewritten on each set, so one change persists every cached key.
_load(_ba);
_m.Put((Object)(_key),(Object)(_v));
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_file_name,_m);
return "";
}
public static String  _token(anywheresoftware.b4a.BA _ba) throws Exception{
if (true) return _getstr(_ba,"token","");
return "";
}
public static String  _userid(anywheresoftware.b4a.BA _ba) throws Exception{
if (true) return _getstr(_ba,"uid","");
return "";
}
}
