/*
 * Hosts a full-screen WebView that shows the site in _site and connects its pages to native
 * Android features. The Android lifecycle methods forward to the B4A runtime in processBA, which
 * raises the underscore-prefixed subs such as _activity_create, _activity_resume and
 * _activity_pause. Those subs call the static Java helpers (setup, watchKeyboard, watchNight,
 * setBars, openCamera, grantPerm) through the JavaObject _jme. Page JavaScript reaches native code
 * through Bridge and Biometric, and native code answers with javascript: URLs or
 * evaluateJavascript. Static fields (webRef, fileCb, chooserParams, camUri, permReq) carry
 * file-chooser and web-permission requests across the asynchronous permission and activity-result
 * steps, so setup must run before any of them are used.
 */
package ir.dallerio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * Instance currently in front: set in onCreate and onResume and cleared in onPause unless
	 * dontPause is set. The static subs below dereference it, so they assume an activity instance
	 * exists when they run.
	 */
	public static main mostCurrent;
	/**
	 * Set by WaitForLayout once the layout has a non-zero width, and reset in every onCreate so
	 * each new instance waits for its own layout.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create has been raised in this process; passed to that sub as
	 * its first-time flag.
	 */
	static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so the process-level globals of all modules are set up once
     * per process, not once per activity.
     */
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	/**
	 * Because this is false, onCreate requests Window.FEATURE_NO_TITLE before setContentView, as
	 * requestFeature requires.
	 */
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing; a later onCreate finishes it if
     * it is still alive and is not the new instance.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but keeps mostCurrent and does not mark the
     * process BA as paused.
     */
    public static boolean dontPause;
    /**
     * WebView stored by setup; the bridge classes, bioResult and activity() read it, and each of
     * them returns early or falls back while it is null.
     */
    public static WebView webRef;
    /**
     * Callback of the file chooser request in progress; finishChooser hands it one value and
     * clears it, and a new request first cancels an old one with null.
     */
    public static ValueCallback<Uri[]> fileCb;
    /**
     * Parameters of the pending chooser request, read later by openPicker after the asynchronous
     * permission step.
     */
    public static WebChromeClient.FileChooserParams chooserParams;
    /**
     * Content URI of the photo file given to the camera app; when it is set, a RESULT_OK result is
     * reported as this single URI.
     */
    public static Uri camUri;
    /**
     * Web permission request waiting for the runtime permission answers; grantPerm grants or
     * denies it and then clears it.
     */
    public static PermissionRequest permReq;
/**
 * Cached answer to whether an activity_keypress sub exists; null means it has not been looked up
 * yet, so the lookup runs on the first key.
 */
private Boolean onKeySubExist = null;
private Boolean onKeyUpSubExist = null;
public anywheresoftware.b4a.keywords.Common __c = null;
public static boolean _foreground = false;
public ir.dallerio.app.notifyservice _notifyservice = null;
public ir.dallerio.app.store _store = null;
public anywheresoftware.b4a.objects.WebViewWrapper _wv = null;
public anywheresoftware.b4j.object.JavaObject _jwv = null;
public anywheresoftware.b4j.object.JavaObject _jme = null;
public anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
/**
 * Base address of the site, assigned in _process_globals; it is both the first page loaded and the
 * root used to decide which URLs stay inside the WebView.
 */
public static String _site = "";
/**
 * Becomes true on the first finished page load; resume-time hash navigation, night-mode pushes and
 * WebView coloring in _applybars wait for it.
 */
public static boolean _loaded = false;
/**
 * Lets ResumableSub_AskPermissions run its body once; _globals resets it each time the activity
 * globals are recreated.
 */
public static boolean _askedperms = false;
/**
 * Opaque ARGB color for the bars and backgrounds; _globals sets the default 0xfff2f2f7 and
 * _applybars replaces it.
 */
public static int _barcolor = 0;

/**
 * Builds the process-wide BA only when none exists yet, otherwise finishes a stale previous
 * instance, then installs an empty BALayout and starts polling for its first layout. Events such
 * as activity_create are raised later, from afterFirstLayout, once the layout has a size.
 */
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    main.mostCurrent = this;
    if (processBA == null) {
        processBA = new BA(this.getApplicationContext(), null, null, "ir.dallerio.app", "ir.dallerio.app.main");  
        processBA.loadHtSubs(this.getClass());
        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
        BALayout.setDeviceScale(deviceScale);
        
    }
    else if (previousOne != null) {
		// The weak reference may already be cleared, and the check against this prevents the new
		// instance from finishing itself.
		Activity p = previousOne.get();
		if (p != null && p != this) {
            BA.LogInfo("Killing previous instance (main).");
			p.finish();
		}
    }
    // The activity counts as paused until afterFirstLayout raises activity_resume.
    processBA.setActivityPaused(true);
    processBA.runHook("oncreate", this, null);
    if (!includeTitle) {
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
	// Drops the reference to the previous activity BA; afterFirstLayout installs a new one for
	// this instance.
	processBA.sharedProcessBA.activityBA = null;
	layout = new BALayout(this);
	setContentView(layout);
	// Reset so that WaitForLayout does not treat this new layout as already measured.
	afterFirstLayout = false;
    WaitForLayout wl = new WaitForLayout();
    // The polling is posted here, 5 ms later, only when the starter helper returns true.
    if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, true))
		BA.handler.postDelayed(wl, 5);

}
	/**
	 * Re-posts itself every 5 ms until the current layout has a non-zero width, then copies the
	 * measured size into the layout params and calls afterFirstLayout exactly once per creation.
	 * It stops early if a layout was already handled or no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout || main.mostCurrent == null)
				return;
            if (main.mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
			// Copies the measured height and width into the layout params, so the first measured
			// size becomes the layout's fixed size.
			main.mostCurrent.layout.getLayoutParams().height = main.mostCurrent.layout.getHeight();
			main.mostCurrent.layout.getLayoutParams().width = main.mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			main.mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Creates the activity-level BA and wrapper, runs global initialization, raises
	 * activity_create and then activity_resume. Each step that follows an event re-checks
	 * mostCurrent, because a newer instance may have replaced this one in the meantime.
	 */
	private void afterFirstLayout() {
        if (this != main.mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "ir.dallerio.app", "ir.dallerio.app.main");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Restarts the id counter for views created by the wrappers in this activity.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "ir.dallerio.app.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals run once per process; activity globals run on every creation and must
        // precede activity_create, since they create _wv, _jwv, _jme and _rp.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);

		// activity_create may start another activity or finish this one, so mostCurrent is checked
		// again before resuming.
		isFirst = false;
		if (this != main.mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Called through reflection so the options menu is rebuilt from menuItems after
        // activity_create has added them.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
try {
        		android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
        	} catch (Exception e) {
        		e.printStackTrace();
        		
        	}
        }
    }
	/**
	 * Collects menu items, created lazily on the first add; onCreateOptionsMenu turns them into
	 * real MenuItems.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when an activity_actionbarhomeclick sub
            // exists to receive it.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// A hook that returns true has built the menu itself, so the default item list is skipped.
		if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
			return true;
		// With no items added, false is returned so no options menu is shown.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// The event name is lowercased; a click then raises "<name>_click" with the item title
			// as sender.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}
 /**
  * Routes the action bar home button to activity_actionbarhomeclick; other items go to the default
  * handling.
  */
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    /**
     * Raises activity_windowfocuschanged only when such a sub exists.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return main.class;
	}
    /**
     * A hook gets the key first; otherwise activity_keypress decides. On API 18 and later the back
     * key is posted to the handler and always reported as consumed here, while HandleKeyDelayed
     * decides later whether to finish; other keys are handled at once.
     */
    private Boolean onKeyDownHandler(int keyCode, android.view.KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return false;
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A null or true result from activity_keypress consumes the key; false consumes the back
		 * key by finishing the activity and leaves other keys to the system. Example:
		 * _activity_keypress returns False for back when the WebView has no history, so the
		 * activity finishes.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
		
	}
    @Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) { 
		if (onKeyDownHandler(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Same pattern as onKeyDownHandler for activity_keyup, without deferring any key; a null or
	 * true result consumes the key.
	 */
	private Boolean onKeyUpHandler(int keyCode, android.view.KeyEvent event) {
		if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		if (onKeyUpHandler(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Replacing the stored intent lets _consumetarget read a notification tag delivered to the
		// already-running activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }
    @Override 
	public void onPause() {
		super.onPause();
        // Pausing before afterFirstLayout has built the wrapper raises nothing.
        if (_activity == null)
            return;
        if (this != main.mostCurrent)
			return;
		// Dismisses any open message box before the pause event.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        // UserClosed is reported as whether the activity is finishing.
        if (main.mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            main.mostCurrent = null;
        }

        // An instance paused without finishing is remembered, so the next onCreate can finish it
        // if it is still alive.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        // The resume event is posted only after the activity BA exists; during first creation
        // afterFirstLayout raises activity_resume itself.
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Posted resume event holding only a weak reference; it raises activity_resume only if that
     * same activity is still current when the message runs.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			main mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (main) Resume **");
	        // setActivityPaused and logging may let another instance become current, so identity
	        // is checked once more.
	        if (mc != mostCurrent)
	        	return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// Handed to the BA first, so the IOnActivityResult registered in launch receives the
		// result before the hook runs.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // Each event carries the permission name and a granted flag; the WaitFor calls in the
        // resumable subs below receive these as result[0] and result[1].
        for (int i = 0;i < permissions.length;i++) {
			Object[] o;
			// One event is raised per permission, in request order.
			if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED)
				o = new Object[] {permissions[i], true};
			else
				o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
        
    }
/**
 * True whenever an instance is current, that is, between onResume and the clearing of mostCurrent
 * in onPause.
 */
public static boolean isAnyActivityVisible() {
    return mostCurrent != null;
}

/**
 * Sets a light background, adds the WebView at full width and height with a transparent
 * background, configures it through the static helpers of this class, reapplies saved bar colors
 * and loads the site plus any notification target.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
String _bar = "";
mostCurrent._activity.setColor((int) (0xfff2f2f7));
mostCurrent._wv.Initialize(mostCurrent.activityBA,"wv");
mostCurrent._activity.AddView((android.view.View)(mostCurrent._wv.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
mostCurrent._wv.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (0),(int) (0),(int) (0),(int) (0)));
// Wraps the native WebView so it can be passed as an argument to the static helpers.
mostCurrent._jwv = (anywheresoftware.b4j.object.JavaObject) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), mostCurrent._wv.getObject()));
// Points _jme at this class by name, so each RunMethod call below reaches one of the static Java
// methods further down.
mostCurrent._jme.InitializeStatic(anywheresoftware.b4a.keywords.Common.Application.getPackageName()+".main");
// The second argument is a suffix with the app version that setup appends to the default user
// agent.
mostCurrent._jme.RunMethod("setup",new Object[]{mostCurrent._jwv.getObject(),(Object)(" TLSKApp/"+anywheresoftware.b4a.keywords.Common.Application.getVersionName())});
mostCurrent._jme.RunMethod("watchKeyboard",new Object[]{mostCurrent._jwv.getObject()});
mostCurrent._jme.RunMethod("watchNight",(Object[]) anywheresoftware.b4a.keywords.Common.Null);
// Saved bar setting from the store, or "" when none was ever saved.
_bar = mostCurrent._store._getstr(mostCurrent.activityBA,"bar","");
if ((_bar).equals("") == false) { 
ir.dallerio.app.main._applybars(_bar);};
// Example: launched from a notification tagged "chat:42", the WebView loads _site followed by
// "#/chat/42"; without a tag it loads _site alone.
mostCurrent._wv.LoadUrl(_site+ir.dallerio.app.main._consumetarget());
return "";
}
/**
 * For the back key, moves back in WebView history when there is any and returns True; otherwise
 * returns False, which HandleKeyDelayed turns into finish().
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
if (BA.ObjectToBoolean(mostCurrent._jme.RunMethod("canBack",new Object[]{mostCurrent._jwv.getObject()}))) { 
mostCurrent._wv.Back();
return anywheresoftware.b4a.keywords.Common.True;
 };
 };
return anywheresoftware.b4a.keywords.Common.False;
}
/**
 * Marks the app as not in the foreground and writes cookies held in memory to persistent storage
 * before the pause.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
_foreground = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._jme.RunMethod("flushCookies",(Object[]) anywheresoftware.b4a.keywords.Common.Null);
return "";
}
/**
 * Marks the app as in the foreground, asks notifyservice to ClearAll, restarts it when a token
 * exists and notifications are on, then moves the loaded page to any notification target and
 * refreshes its night mode.
 */
public static String  _activity_resume() throws Exception{
String _target = "";
_foreground = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._notifyservice.getObject()),"ClearAll");
if ((mostCurrent._store._token(mostCurrent.activityBA)).equals("") == false && mostCurrent._store._notifyon(mostCurrent.activityBA)) { 
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._notifyservice.getObject()));
 };
_target = _consumetarget();
if ((_target).equals("") == false && _loaded) { 
// Example: target "#/chat/42" runs location.hash='#/chat/42'; before the first page finishes, the
// target is consumed but not applied.
mostCurrent._wv.LoadUrl("javascript:location.hash='"+_target+"'");};
if (_loaded) { 
ir.dallerio.app.main._pushnight(BA.ObjectToBoolean(mostCurrent._jme.RunMethod("isNight",(Object[]) anywheresoftware.b4a.keywords.Common.Null)));};
return "";
}
/**
 * Finishes the activity; like the other subs taking a String, it can be raised by name through
 * Bridge.CallSub.
 */
public static String  _app_exit(String _input) throws Exception{
mostCurrent._activity.Finish();
return "";
}
public static String  _applybars(String _text) throws Exception{
String[] _p = null;
_p = anywheresoftware.b4a.keywords.Regex.Split("\\|",_text);
// expected format: "#RRGGBB|1" where the second part tells whether the bars are light
if (_p.length==2 && _p[(int) (0)].length()==7 && _p[(int) (0)].startsWith("#")) { 
// Example: "#1a2b3c|1" splits into "#1a2b3c" and "1"; hex 1a2b3c is 0x1a2b3c, and OR with
// 0xff000000 gives the opaque color 0xff1a2b3c, with light bars because the second part is "1".
_barcolor = anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Bit.ParseInt(_p[(int) (0)].substring((int) (1)),(int) (16)),(int) (0xff000000));
mostCurrent._activity.setColor(_barcolor);
// Before the first load the WebView stays transparent; _wv_pagefinished applies _barcolor then.
if (_loaded) { 
mostCurrent._wv.setColor(_barcolor);};
mostCurrent._jme.RunMethod("setBars",new Object[]{(Object)(_barcolor),(Object)(_p[(int) (1)].equals("1"))});
// Saved only after a valid value, so the next _activity_create reapplies it; input that fails the
// format check changes nothing.
mostCurrent._store._setstr(mostCurrent.activityBA,"bar",_text);
 };
return "";
}
public static void  _askbatteryexemption() throws Exception{
ResumableSub_AskBatteryExemption rsub = new ResumableSub_AskBatteryExemption(null);
rsub.resume(processBA, null);
}
/**
 * Asks once for exemption from battery optimization: stops if the stored flag shows it was asked
 * or the package is already exempt, otherwise records the flag, shows a dialog, waits for
 * msgbox_result and opens the system request screen only on a positive answer.
 */
public static class ResumableSub_AskBatteryExemption extends BA.ResumableSub {
public ResumableSub_AskBatteryExemption(ir.dallerio.app.main parent) {
this.parent = parent;
}
ir.dallerio.app.main parent;
anywheresoftware.b4j.object.JavaObject _ctx = null;
anywheresoftware.b4j.object.JavaObject _pm = null;
anywheresoftware.b4a.objects.IntentWrapper _i = null;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
return;
case 0:
this.state = 1;
break;

case 1:
this.state = 6;
// asked once already
if ((parent.mostCurrent._store._getstr(parent.mostCurrent.activityBA,"battery_asked","0")).equals("1")) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
_ctx = new anywheresoftware.b4j.object.JavaObject();
_ctx.InitializeContext(processBA);
_pm = new anywheresoftware.b4j.object.JavaObject();
// The "power" system service is the PowerManager, which answers isIgnoringBatteryOptimizations.
_pm = (anywheresoftware.b4j.object.JavaObject) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _ctx.RunMethod("getSystemService",new Object[]{(Object)("power")})));
break;

case 7:
this.state = 12;
if ((BA.ObjectToBoolean(_pm.RunMethod("isIgnoringBatteryOptimizations",new Object[]{(Object)(anywheresoftware.b4a.keywords.Common.Application.getPackageName())})))) { 
this.state = 9;
}
break;

case 9:
this.state = 12;
return;

case 12:
this.state = 13;
// The flag is stored before the dialog, so declining or dismissing it still counts as asked.
parent.mostCurrent._store._setstr(parent.mostCurrent.activityBA,"battery_asked","1");
// Positive and negative buttons, no cancel button, no icon and not cancelable, so only the two
// buttons close it.
anywheresoftware.b4a.keywords.Common.Msgbox2Async(BA.ObjectToCharSequence("\u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u0628\u0647\u200c\u0645\u0648\u0642\u0639 \u067e\u06cc\u0627\u0645\u200c\u0647\u0627 \u0648\u0642\u062a\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0633\u062a\u0647 \u0627\u0633\u062a\u060c \u0644\u0627\u0632\u0645 \u0627\u0633\u062a \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u0628\u0627\u062a\u0631\u06cc \u0628\u0631\u0627\u06cc \u00ab\u067e\u0648\u0633\u062a \u0634\u06cc\u0631\u00bb \u0628\u0631\u062f\u0627\u0634\u062a\u0647 \u0634\u0648\u062f. \u062f\u0631 \u067e\u0646\u062c\u0631\u0647\u0654 \u0628\u0639\u062f \u06af\u0632\u06cc\u0646\u0647\u0654 \u00ab\u0627\u062c\u0627\u0632\u0647 \u062f\u0627\u062f\u0646\u00bb \u0631\u0627 \u0628\u0632\u0646\u06cc\u062f."),BA.ObjectToCharSequence("\u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627"),"\u0627\u062f\u0627\u0645\u0647","","\u0628\u0639\u062f\u0627\u064b",(CanvasWrapper.BitmapWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(anywheresoftware.b4a.keywords.Common.Null)),processBA,anywheresoftware.b4a.keywords.Common.False);
// Suspends here; when msgbox_result is raised, resume continues in state 25 with the button code
// in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("msgbox_result", processBA, this, null);
this.state = 25;
return;

case 25:
this.state = 13;
_result = (Integer) result[0];
break;

case 13:
this.state = 18;
// Any answer other than the positive button ends the sub without opening settings.
if (_result != DialogResponse.POSITIVE) { 
this.state = 15;
}
break;

case 15:
this.state = 18;
return;

case 18:
this.state = 19;
break;

// Sets catchState 23 so an exception thrown while starting the settings activity ends the sub
// instead of propagating.
case 19:
this.state = 24;
this.catchState = 23;
this.state = 21;
break;

case 21:
this.state = 24;
this.catchState = 23;
_i = new anywheresoftware.b4a.objects.IntentWrapper();
_i.Initialize("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS","package:"+anywheresoftware.b4a.keywords.Common.Application.getPackageName());
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_i.getObject()));
break;

case 23:
this.state = 24;
this.catchState = 0;
break;

case 24:
this.state = -1;
this.catchState = 0;
break;
            }
        } catch (Exception e) {
            // catchState 0 means no protected block is active, so the exception is rethrown to the
            // caller.
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            processBA.setLastException(e);
        }
    }
}
}
public static void  _askpermissions() throws Exception{
ResumableSub_AskPermissions rsub = new ResumableSub_AskPermissions(null);
rsub.resume(processBA, null);
}
/**
 * Runs once per reset of _askedperms: on API 33 and later requests POST_NOTIFICATIONS and waits
 * for the answer, then chains to the battery exemption request whatever the answer was.
 */
public static class ResumableSub_AskPermissions extends BA.ResumableSub {
public ResumableSub_AskPermissions(ir.dallerio.app.main parent) {
this.parent = parent;
}
ir.dallerio.app.main parent;
anywheresoftware.b4a.phone.Phone _ph = null;
String _permission = "";
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;
case 0:
this.state = 1;
break;

case 1:
this.state = 6;
if (_askedperms) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
_askedperms = anywheresoftware.b4a.keywords.Common.True;
_ph = new anywheresoftware.b4a.phone.Phone();
break;

case 7:
this.state = 10;
if (anywheresoftware.b4a.phone.Phone.getSdkVersion()>=33) { 
this.state = 9;
}
break;

case 9:
this.state = 10;
parent.mostCurrent._rp.CheckAndRequest(processBA,"android.permission.POST_NOTIFICATIONS");
anywheresoftware.b4a.keywords.Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 11;
return;
case 11:
this.state = 10;
_permission = (String) result[0];
_result = (Boolean) result[1];
break;

case 10:
this.state = -1;
_askbatteryexemption();
break;

            }
        }
    }
}
public static void  _camperm(String _a) throws Exception{
ResumableSub_CamPerm rsub = new ResumableSub_CamPerm(null,_a);
rsub.resume(processBA, null);
}
/**
 * Requests the camera permission, waits for activity_permissionresult and passes the granted flag
 * to openCamera, which starts the capture or cancels the pending chooser.
 */
public static class ResumableSub_CamPerm extends BA.ResumableSub {
public ResumableSub_CamPerm(ir.dallerio.app.main parent,String _a) {
this.parent = parent;
this._a = _a;
}
ir.dallerio.app.main parent;
String _a = "";
String _permission = "";
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;
case 0:
this.state = -1;
parent.mostCurrent._rp.CheckAndRequest(processBA,parent.mostCurrent._rp.PERMISSION_CAMERA);
anywheresoftware.b4a.keywords.Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 1;
return;
case 1:
this.state = -1;
_permission = (String) result[0];
_result = (Boolean) result[1];
parent.mostCurrent._jme.RunMethod("openCamera",new Object[]{(Object)(_result)});
break;

            }
        }
    }
}
/**
 * Reads the Notification_Tag extra of the starting intent and turns a chat tag into a page hash
 * route; any other or missing tag gives "".
 */
public static String  _consumetarget() throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _i = null;
String _s = "";
_i = new anywheresoftware.b4a.objects.IntentWrapper();
_i = mostCurrent._activity.GetStartingIntent();
if (_i.IsInitialized() && _i.HasExtra("Notification_Tag")) { 
_s = BA.ObjectToString(_i.GetExtra("Notification_Tag"));
// consume the tag so it is handled only once
_i.PutExtra("Notification_Tag",(Object)(""));
// Example: "chat:42" gives "#/chat/42"; "chat:abc" fails IsNumber and returns "", yet the tag has
// still been cleared.
if (_s.startsWith("chat:") && anywheresoftware.b4a.keywords.Common.IsNumber(_s.substring((int) (5)))) { 
return "#/chat/"+_s.substring((int) (5));
 };
 };
return "";
}
/**
 * Asks notifyservice, on a later message loop pass, to run its Revoke sub.
 */
public static String  _dev_logout(String _input) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._notifyservice.getObject()),"Revoke");
return "";
}
/**
 * Hands the stored user id to the page function __tlskDev, called only if the page defines it.
 */
public static String  _dev_query(String _input) throws Exception{
mostCurrent._wv.LoadUrl("javascript:window.__tlskDev&&window.__tlskDev('"+mostCurrent._store._userid(mostCurrent.activityBA)+"')");
return "";
}
/**
 * Splits the input at the first colon and stores both parts as device settings. Example: "ab:cd:1"
 * stores "ab" and "cd:1"; input with no colon (index -1) or a leading colon (index 0) is ignored.
 */
public static String  _dev_set(String _input) throws Exception{
int _i = 0;
_i = _input.indexOf(":");
if (_i<1) { 
return "";};
mostCurrent._store._setdevice(mostCurrent.activityBA,_input.substring((int) (0),_i),_input.substring((int) (_i+1)));
// With notifications enabled, the service is started and the notification permission flow is run.
if (mostCurrent._store._notifyon(mostCurrent.activityBA)) { 
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._notifyservice.getObject()));
ir.dallerio.app.main._askpermissions();};
return "";
}
/**
 * Recreates the per-activity objects and resets the load, permission and bar-color state; it runs
 * on every activity creation, before activity_create.
 */
public static String  _globals() throws Exception{
mostCurrent._wv = new anywheresoftware.b4a.objects.WebViewWrapper();
mostCurrent._jwv = new anywheresoftware.b4j.object.JavaObject();
mostCurrent._jme = new anywheresoftware.b4j.object.JavaObject();
mostCurrent._rp = new anywheresoftware.b4a.objects.RuntimePermissions();
_loaded = false;
_askedperms = anywheresoftware.b4a.keywords.Common.False;
_barcolor = (int) (0xfff2f2f7);
return "";
}
/**
 * Raised by watchNight with "1" for dark and "0" for light.
 */
public static String  _nightchanged(String _mode) throws Exception{
ir.dallerio.app.main._pushnight(_mode.equals("1"));
return "";
}
/**
 * Stores the notification switch; turning it on starts the service and asks for permissions only
 * when a token exists, and turning it off asks the service to StopAll.
 */
public static String  _notify_set(String _input) throws Exception{
mostCurrent._store._setnotifyon(mostCurrent.activityBA,_input.equals("1"));
if (_input.equals("1")) { 
if ((mostCurrent._store._token(mostCurrent.activityBA)).equals("") == false) { 
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._notifyservice.getObject()));
_askpermissions();
 };
 }else {
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._notifyservice.getObject()),"StopAll");
 };
return "";
}
/**
 * Stores "1" for input "1" and "0" for any other input.
 */
public static String  _preview_set(String _input) throws Exception{
mostCurrent._store._setstr(mostCurrent.activityBA,"preview",BA.ObjectToString(_input.equals("1") ? "1" : "0"));
return "";
}
public static String  _process_globals() throws Exception{
_foreground = anywheresoftware.b4a.keywords.Common.False;
_site = "https://app.example/";
return "";
}
/**
 * Runs the process globals of this module and of notifyservice and store once per process; a
 * failure is rethrown unchecked.
 */
public static void  initializeProcessGlobals() {
 
            if (main.processGlobalsRun == false) {
	            main.processGlobalsRun = true;
				try {
		                main._process_globals();
		notifyservice._process_globals();
		store._process_globals();
		
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
            }
        }
/**
 * Example: dark true runs window.__tlskNight=true;window.__tlskSys&&window.__tlskSys(true), so the
 * callback runs only if the page defines it.
 */
public static String  _pushnight(boolean _dark) throws Exception{
mostCurrent._wv.LoadUrl("javascript:window.__tlskNight="+BA.ObjectToString(_dark)+";window.__tlskSys&&window.__tlskSys("+BA.ObjectToString(_dark)+")");
return "";
}
/**
 * Receives the height from watchKeyboard and caps it at the full activity height; with h 1200 and
 * a 2000 px activity, the WebView becomes 1200 px tall.
 */
public static String  _visibleheight(int _h) throws Exception{
mostCurrent._wv.setHeight((int) (anywheresoftware.b4a.keywords.Common.Min(_h,anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA))));
return "";
}
public static void  _webperm(String _resources) throws Exception{
ResumableSub_WebPerm rsub = new ResumableSub_WebPerm(null,_resources);
rsub.resume(processBA, null);
}
/**
 * Receives the comma-joined resource list from onPermissionRequest, requests the camera for
 * VIDEO_CAPTURE and the microphone for AUDIO_CAPTURE, and grants the web request only if every
 * requested permission was granted. With neither resource named, _ok stays true and the request is
 * granted.
 */
public static class ResumableSub_WebPerm extends BA.ResumableSub {
public ResumableSub_WebPerm(ir.dallerio.app.main parent,String _resources) {
this.parent = parent;
this._resources = _resources;
}
ir.dallerio.app.main parent;
String _resources = "";
boolean _ok = false;
String _permission = "";
boolean _result = false;
String _permission2 = "";
boolean _result2 = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;
case 0:
this.state = 1;
_ok = anywheresoftware.b4a.keywords.Common.True;
break;

case 1:
this.state = 4;
if (_resources.contains("VIDEO_CAPTURE")) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
parent.mostCurrent._rp.CheckAndRequest(processBA,parent.mostCurrent._rp.PERMISSION_CAMERA);
anywheresoftware.b4a.keywords.Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 8;
return;
case 8:
this.state = 4;
_permission = (String) result[0];
_result = (Boolean) result[1];
// One denial makes _ok false for good; the result of each request is ANDed in.
_ok = _ok && _result;
break;

case 4:
this.state = 7;
if (_resources.contains("AUDIO_CAPTURE")) { 
this.state = 6;
}
break;

case 6:
this.state = 7;
parent.mostCurrent._rp.CheckAndRequest(processBA,parent.mostCurrent._rp.PERMISSION_RECORD_AUDIO);
anywheresoftware.b4a.keywords.Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 9;
return;
case 9:
this.state = 7;
_permission2 = (String) result[0];
_result2 = (Boolean) result[1];
_ok = _ok && _result2;
break;

case 7:
this.state = -1;
parent.mostCurrent._jme.RunMethod("grantPerm",new Object[]{(Object)(_ok)});
break;

            }
        }
    }
}
/**
 * Returns False for URLs under the site root so the WebView loads them, and True after handing any
 * other URL to an external ACTION_VIEW activity.
 */
public static boolean  _wv_overrideurl(String _url) throws Exception{
String _root = "";
anywheresoftware.b4a.objects.IntentWrapper _intent = null;
// The trailing slash is removed so the root alone, root/..., root#... and root?... all match,
// while a host that merely starts with the same text does not match "root/".
_root = _site;
if (_root.endsWith("/")) { 
_root = _root.substring((int) (0),_root.length()-1);};
// pages of the site stay in the WebView, everything else opens externally
if (_url.startsWith(_root+"/") || (_url).equals(_root) || _url.startsWith(_root+"#") || _url.startsWith(_root+"?")) { 
return anywheresoftware.b4a.keywords.Common.False;
 }else {
// A failure to start an external activity is recorded in the BA and the URL is still reported as
// handled, so the WebView does not load it.
try { _intent = new anywheresoftware.b4a.objects.IntentWrapper();
_intent.Initialize(_intent.ACTION_VIEW,_url);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_intent.getObject()));
 } 
       catch (Exception e12) {
			processBA.setLastException(e12); };
return anywheresoftware.b4a.keywords.Common.True;
 }
}
/**
 * Marks the page as loaded, gives the WebView the bar color in place of its transparent background
 * and sends the current night mode.
 */
public static String  _wv_pagefinished(String _url) throws Exception{
_loaded = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._wv.setColor(_barcolor);
ir.dallerio.app.main._pushnight(BA.ObjectToBoolean(mostCurrent._jme.RunMethod("isNight",(Object[]) anywheresoftware.b4a.keywords.Common.Null)));
return "";
}
/**
 * Empty targets for the event names that the resumable subs wait for.
 */
public static void _activity_permissionresult(String _permission, boolean _result) throws Exception{
}
public static void _msgbox_result(int _result) throws Exception{
}
 /**
  * Prefers the WebView's context when it is an Activity, otherwise the activity known to the
  * process BA, which may be null.
  */
 private static android.app.Activity activity() {
  if (webRef != null && webRef.getContext() instanceof android.app.Activity)
   return (android.app.Activity) webRef.getContext();
  return processBA.activity;
 }
 /**
  * Reports a biometric result to the page function tlskBiometricResult; does nothing before setup
  * has stored webRef.
  */
 private static void bioResult(final String id, final boolean ok) {
  final android.webkit.WebView w = webRef;
  
  if (w == null)
   return;
  // Keeps only letters, digits, underscore and hyphen so the id fits in the single-quoted
  // JavaScript literal; "a'b;c" becomes "abc" and null becomes "".
  final String safeId = (id != null) ? id.replaceAll("[^A-Za-z0-9_-]", "") : "";
  
  // Posted to the WebView's thread, since WebView methods must run on the UI thread and the
  // callers may run elsewhere.
  w.post(new Runnable() {
   public void run() {
    w.evaluateJavascript("window.tlskBiometricResult&&window.tlskBiometricResult('" + safeId + "'," + ok + ")", null);
    
   }
  });
  
 }
 /**
  * Registers a layout listener on the root view that reports the height from the WebView's top
  * edge down to the bottom of the visible window frame, which shrinks when the keyboard covers
  * part of the screen.
  */
 public static void watchKeyboard(final android.webkit.WebView wv) {
  final android.view.View root = wv.getRootView();
  root.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
   private int last = -1;
   public void onGlobalLayout() {
    android.graphics.Rect r = new android.graphics.Rect();
    
    root.getWindowVisibleDisplayFrame(r);
    
    int[] loc = new int[2];
    
    wv.getLocationOnScreen(loc);
    
    // Example: visible frame bottom 1400 and WebView top at 80 on screen give h 1320, which is
    // raised as visibleheight.
    int h = r.bottom - loc[1];
    
    // Non-positive heights and repeats of the last reported value are skipped, so the event fires
    // only on a change.
    if (h <= 0 || h == last)
     return;
    
    last = h;
    
    processBA.raiseEventFromDifferentThread(null, null, 0, "visibleheight", false, new Object[] {h});
   }
  });
  
 }
 /**
  * Reads the night bit of the current configuration, using the application context when no
  * activity is available.
  */
 public static boolean isNight() {
  android.content.Context a = (activity() != null) ? activity() : BA.applicationContext;
  
  return (a.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
  
 }
 private static boolean nightWatched = false;
 
 /**
  * Registers one configuration listener per process and raises nightchanged with "1" or "0" on
  * every configuration change, whether or not the night bit changed.
  */
 public static void watchNight() {
  if (nightWatched)
   return;
  
  nightWatched = true;
  BA.applicationContext.registerComponentCallbacks(new android.content.ComponentCallbacks() {
   public void onConfigurationChanged(android.content.res.Configuration c) {
    boolean n = (c.uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    
    processBA.raiseEventFromDifferentThread(null, null, 0, "nightchanged", false, new Object[] {n ? "1" : "0"});
   }
   public void onLowMemory() {
   }
  });
  
 }
 /**
  * Colors the status and navigation bars on the UI thread and switches between dark and light bar
  * icons; does nothing when no activity is available.
  */
 public static void setBars(final int color, final boolean light) {
  final android.app.Activity a = activity();
  
  if (a == null)
   return;
  a.runOnUiThread(new Runnable() {
   public void run() {
    android.view.Window w = a.getWindow();
    
    w.setStatusBarColor(color);
    w.setNavigationBarColor(color);
    
    android.view.View dv = w.getDecorView();
    
    int f = dv.getSystemUiVisibility();
    
    // light status bar flag, plus light navigation bar from API 26
    int m = Build.VERSION.SDK_INT >= 26 ? android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    
    // light sets the flags in m and otherwise clears them, leaving every other visibility flag
    // unchanged.
    dv.setSystemUiVisibility( light ? (f | m) : (f & ~m) );
    
   }
  });
  
 }
 public static boolean canBack(android.webkit.WebView wv) {
  return wv.canGoBack();
 }
 public static void flushCookies() {
  android.webkit.CookieManager.getInstance().flush();
  
 }
 /**
  * Configures the WebView (JavaScript and storage on, file and content access off, no zoom,
  * first-party cookies only), appends the suffix to the user agent, stores webRef and installs the
  * two JavaScript interfaces and the chrome client that handle file choosing and media
  * permissions.
  */
 public static void setup(final android.webkit.WebView w, String ua) {
  android.webkit.WebSettings s = w.getSettings();
  
  s.setJavaScriptEnabled(true);
  s.setDomStorageEnabled(true);
  s.setDatabaseEnabled(true);
  s.setMediaPlaybackRequiresUserGesture(false);
  s.setAllowFileAccess(false);
  s.setAllowContentAccess(false);
  s.setSupportZoom(false);
  s.setBuiltInZoomControls(false);
  
  s.setUserAgentString(s.getUserAgentString() + ua);
  
  android.webkit.CookieManager c = android.webkit.CookieManager.getInstance();
  
  c.setAcceptCookie(true);
  c.setAcceptThirdPartyCookies(w, false);
  
  webRef = w;
  
  // Pages see these objects as window.B4A and window.TlskBiometric.
  w.addJavascriptInterface(new Bridge(), "B4A");
  w.addJavascriptInterface(new Biometric(), "TlskBiometric");
  
  w.setWebChromeClient(new android.webkit.WebChromeClient() {
   public boolean onShowFileChooser(WebView view, android.webkit.ValueCallback<android.net.Uri[]> cb, android.webkit.WebChromeClient.FileChooserParams p) {
    if (fileCb != null) fileCb.onReceiveValue(null);
    fileCb = cb;
    chooserParams = p;
    camUri = null;
    // A capture request goes through the camera permission flow of camperm; otherwise the picker
    // opens at once.
    if (p.isCaptureEnabled()) {
     processBA.raiseEventFromDifferentThread(null, null, 0, "camperm", false, new Object[] {""});
    } else openPicker();
    return true;
   }
   public void onPermissionRequest(android.webkit.PermissionRequest r) {
    // Requests from any other host are denied at once; an accepted request waits in permReq until
    // grantPerm answers it.
    if (!"app.example".equals(r.getOrigin().getHost())) {
     r.deny();
     return;}
    permReq = r;
    StringBuilder sb = new StringBuilder();
    for (String x : r.getResources()) {
     sb.append(x).append(',');}
    // Example: a request for camera and microphone sends both resource names, each followed by a
    // comma, to webperm.
    processBA.raiseEventFromDifferentThread(null, null, 0, "webperm", false, new Object[] {sb.toString()});}
   
  });
  
 }
 /**
  * Clears the camera URI and delivers r (null means cancelled) to the pending callback at most
  * once.
  */
 private static void finishChooser(android.net.Uri[] r) {
  camUri = null;
  if (fileCb == null) return;
  fileCb.onReceiveValue(r);
  fileCb = null;}
 
 /**
  * Starts i for a result through the BA; on RESULT_OK it prefers camUri, then every ClipData item,
  * then the single data URI, and otherwise reports null. Failing to start reports null at once.
  */
 private static void launch(android.content.Intent i) {
  try {
   processBA.startActivityForResult(new anywheresoftware.b4a.IOnActivityResult() {
    public void ResultArrived(int resultCode, android.content.Intent data) {
     android.net.Uri[] r = null;
     if (resultCode == android.app.Activity.RESULT_OK) {
      if (camUri != null) {r = new android.net.Uri[] {camUri};
      }else if (data != null) {
       android.content.ClipData cd = data.getClipData();
       if (cd != null && cd.getItemCount() > 0) {
        r = new android.net.Uri[cd.getItemCount()];
        for (int k = 0; k < r.length; k++) r[k] = cd.getItemAt(k).getUri();
       } else if (data.getData() != null) r = new android.net.Uri[] {data.getData()};}}
     finishChooser(r);}
    
   }, i);
  }catch (Exception e) {finishChooser(null);}
 }
 public static void openPicker() {
  android.webkit.WebChromeClient.FileChooserParams p = chooserParams;
  if (p == null){finishChooser(null);return;}
  String[] t = p.getAcceptTypes();
  boolean img = false, vid = false, any = false;
  // the system photo picker is used only when every accepted type is an image or a video
  if (t != null && t.length > 0) {
   any = true;
   for (String s : t) {
    if (s != null && s.startsWith("image/")) img = true;
    else if (s != null && s.startsWith("video/")) vid = true;
    else {any = false; break;}}}
  Intent i;
  if (any && Build.VERSION.SDK_INT >= 33) {
   i = new Intent(MediaStore.ACTION_PICK_IMAGES);
   // For multiple selection the picker limit is raised to the system maximum.
   if (p.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
    i.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit());
   if (img && !vid) i.setType("image/*");
   else if (vid && !img) i.setType("video/*");
  } else {
   
   i = p.createIntent();}
  launch(i);
 }
 /**
  * With the permission denied, cancels the chooser; otherwise creates a photo file in the cache
  * directory, shares it through the FileProvider and starts the camera app with it as output.
  */
 public static void openCamera(boolean ok) {
  if (!ok) {finishChooser(null);
   return;}
  try {android.content.Context c = anywheresoftware.b4a.BA.applicationContext;
   java.io.File d = new java.io.File(c.getCacheDir(), "cam");
   d.mkdirs();
   // remove photos older than one day
   java.io.File[] old = d.listFiles();
   // 86400000 ms is 24 hours; files whose last change is older than that are deleted.
   if (null != old) for (java.io.File o : old) if (System.currentTimeMillis() - o.lastModified() > 86400000L) o.delete();
   java.io.File f = java.io.File.createTempFile("photo_", ".jpg", d);
   // The FileProvider authority is the package name followed by ".provider".
   camUri = androidx.core.content.FileProvider.getUriForFile(c, c.getPackageName() + ".provider", f);
   Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
   i.putExtra(MediaStore.EXTRA_OUTPUT, camUri);
   // The ClipData and the read and write grant flags give the camera app access to write to the
   // URI.
   i.setClipData(android.content.ClipData.newRawUri("", camUri));
   i.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
   launch(i);}
  catch (Exception e) {finishChooser(null);}
 }
 /**
  * Answers the stored web permission request with all of its resources or a denial, then clears
  * it; does nothing when none is pending.
  */
 public static void grantPerm(boolean ok) {if (permReq == null) return;
  if (ok) permReq.grant(permReq.getResources());
  else {permReq.deny();}
  permReq = null;}
 
 /**
  * Same root rule as _wv_overrideurl, used to check which page is calling the bridge; a null URL
  * never matches.
  */
 private static boolean isSitePage(String url) {
  if (url == null) return false;
  String root = _site.endsWith("/") ? _site.substring(0, _site.length() - 1) : _site;
  return url.equals(root) || url.startsWith(root + "/") || url.startsWith(root + "#") || url.startsWith(root + "?");
 }
 
/**
 * JavaScript interface exposed as window.B4A. CallSub runs on the WebView's thread, checks that
 * the page shown is on the site, then raises the named sub in lowercase with data as its only
 * argument. Example: CallSub("Notify_Set", false, "1") raises notify_set, which runs
 * _notify_set("1").
 */
public static class Bridge {
 @android.webkit.JavascriptInterface
 public void CallSub(final String subName, boolean waitFor, final String data) {
  final android.webkit.WebView w = webRef;
  if (w == null || subName == null)
   return;
  w.post(new Runnable() {
   public void run() {
    if (!isSitePage(w.getUrl()))
     return;
    processBA.raiseEventFromDifferentThread(null, null, 0, subName.toLowerCase(java.util.Locale.ENGLISH), false, new Object[] {data});
   }
  });
  
 }
 
}
/**
 * JavaScript interface exposed as window.TlskBiometric. available() uses BiometricManager for
 * strong or weak biometrics on API 30 and later, the fingerprint feature on API 28 and 29, and
 * returns false below that or on any error.
 */
public static class Biometric {
 @android.webkit.JavascriptInterface
 public boolean available() {
  try {
   android.content.Context c = BA.applicationContext;
   
   if (Build.VERSION.SDK_INT >= 30) {
    android.hardware.biometrics.BiometricManager m = c.getSystemService(android.hardware.biometrics.BiometricManager.class);
    
    return m != null && m.canAuthenticate(android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG
     | android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_WEAK) == android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS;
    
   }
   
   if (Build.VERSION.SDK_INT >= 28) {
    return c.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT);
    
   }
  }catch (Throwable t) {}
  return false;
 }
 /**
  * Shows the system biometric prompt on the UI thread, using "Unlock" for a missing or empty
  * title. Success, error, the negative button or a failure to build the prompt all report back
  * through bioResult with the given id.
  */
 @android.webkit.JavascriptInterface
 public void authenticate(final String id, final String title) {
  final android.app.Activity a = activity();
  
  // Without an activity or below API 28 the page is told at once that authentication failed.
  if (a == null || Build.VERSION.SDK_INT < 28) {bioResult(id, false);return;}
  a.runOnUiThread(new Runnable() {
   public void run() {
    try {
     android.hardware.biometrics.BiometricPrompt.Builder b = new android.hardware.biometrics.BiometricPrompt.Builder(a)
      .setTitle(title == null || title.length() == 0 ? "Unlock" : title)
      .setNegativeButton("\u0644\u063a\u0648", a.getMainExecutor(), new android.content.DialogInterface.OnClickListener() {
       public void onClick(android.content.DialogInterface d, int w) {bioResult(id, false);}});
     
     if (Build.VERSION.SDK_INT >= 30) b.setAllowedAuthenticators(android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG
      | android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_WEAK);
     
     b.build().authenticate(new android.os.CancellationSignal(), a.getMainExecutor(), new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
      public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult r) {bioResult(id, true);}
      public void onAuthenticationError(int code, CharSequence msg) {bioResult(id, false);}});
     
    } catch (Throwable t) {bioResult(id, false);}
   }});
  
 }
 
}
}
