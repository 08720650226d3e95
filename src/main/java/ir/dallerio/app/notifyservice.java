/*
 * Runs a foreground Android service that long-polls a server for new chat events and turns them
 * into notifications. The Android lifecycle callbacks build one shared processBA and dispatch
 * named events such as service_create, service_start and service_destroy to the static underscore
 * methods. _service_start reschedules the service and calls _poll, which posts the stored token
 * and cursor on a background thread through post. The reply comes back as the pollresult event: it
 * records events per chat in _counts and _shown, shows them and polls again, or backs off through
 * the retry timer. All polling state is static and shared, and _seq ties each reply to the request
 * that produced it.
 */
package ir.dallerio.app;

import android.content.Context;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class notifyservice extends  android.app.Service{
	/**
	 * Forwards any broadcast to the service: the received intent travels as the
	 * b4a_internal_intent extra of a new intent that starts notifyservice.
	 */
	public static class notifyservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (notifyservice) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, notifyservice.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
            anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; the static event methods reach _store, _main and
     * _service through it, so they need a live service instance.
     */
    static notifyservice mostCurrent;
	public static BA processBA;
    private anywheresoftware.b4a.objects.ServiceHelper _service;
    public static Class<?> getObject() {
		return notifyservice.class;
	}
       
    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // processBA is built once per process, so process globals and the sub table are set up
        // only on the first creation; a recreated service reuses them and keeps _counts, _seq and
        // the other statics.
        if (processBA == null) {
		processBA = new BA(this, null, null, "ir.dallerio.app", "ir.dallerio.app.notifyservice");
		if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "SHELL", false);
		}
        try {
            // Runs main.initializeProcessGlobals by reflection, which fills fields such as _counts
            // and _retry; a failure is rethrown so creation stops instead of continuing with null
            // globals.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals", new Class[0]).invoke(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Builds the event-name to method table that raiseEvent and handleStart look up, which is
        // how service_start reaches _service_start.
        processBA.loadHtSubs(this.getClass());
		anywheresoftware.b4a.objects.ServiceHelper.init();
        }
        _service = new anywheresoftware.b4a.objects.ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "ir.dallerio.app.notifyservice", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When this returns false, service_create is not raised here; onStartCommand then queues a
        // runnable that raises it before the start event.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
		processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (notifyservice) Create ***");
        processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
        BA.LogInfo("*** Service (notifyservice) Create completed ***");
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	BA.LogInfo("*** Service (notifyservice) Started ***");
        // If the starter is ready, handleStart runs through the runnable; otherwise create and
        // start are queued together until layout, so service_create always precedes service_start
        // for that start.
        if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (notifyservice) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.removeWaitForLayout();
                }
			});
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
        BA.LogInfo("*** Service (notifyservice) Started completed ***");
		// Not sticky: the system does not restart the service after killing it, and later runs
		// come from the StartServiceAt alarm set in _service_start.
		return android.app.Service.START_NOT_STICKY;
    }
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    /**
     * Raises service_start with or without the starting intent, depending on how many parameters
     * the registered method takes.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (notifyservice) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			// The wrapped intent lets the event method read the start intent, including the
    			// extra the receiver attached.
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
    @Override
    public void onTimeout(int startId) {
    	BA.LogInfo("** Service (notifyservice) Timeout **");
        // Passes the start id inside a map under the StartId key, so a handler reads it as
        // params.Get("StartId").
        anywheresoftware.b4a.objects.collections.Map params = new anywheresoftware.b4a.objects.collections.Map();
        params.Initialize();
        params.Put("StartId", startId);
        processBA.raiseEvent(null, "service_timeout", params);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (notifyservice) Destroy **");
		// Raised before processBA.service is cleared, so _service_destroy can still stop the retry
		// timer while the service is attached.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Base URL; each request appends the method name, giving notify.wait or notify.off.
 */
public static String  _api = "";
/**
 * Read timeout in milliseconds for the long poll, so the server may hold a notify.wait request for
 * up to 40 seconds.
 */
public static int  _read_timeout = 0;
public static int  _fg_id = 0;
/**
 * Per-chat notification ids are this base plus the chat id, e.g. chat 5 uses id 1005; _summary_id
 * and _fg_id sit below it.
 */
public static int  _chat_id_base = 0;
public static int  _summary_id = 0;
/**
 * True while a notify.wait request is in flight; _busyat records when it started so _service_start
 * can drop a stale flag.
 */
public static boolean  _busy = false;
public static long  _busyat = 0L;
/**
 * Incremented for every poll and by _stopall; a reply whose sequence differs is discarded in
 * _pollresult.
 */
public static int  _seq = 0;
/**
 * Consecutive failed polls, used to size the retry delay and reset to zero on any 200 reply.
 */
public static int  _fails = 0;
public static anywheresoftware.b4a.objects.Timer  _retry = null;
public static anywheresoftware.b4a.objects.collections.Map  _counts = null;
public static anywheresoftware.b4a.objects.collections.Map  _shown = null;
public ir.dallerio.app.main _main = null;
public ir.dallerio.app.store _store = null;
public static boolean  _canrun() throws Exception{
// Polling needs both a stored token and the notify switch on; every entry point stops the service
// when this is false.
if (true) return ((mostCurrent._store._token(processBA).equals("") == false) && mostCurrent._store._notifyon(processBA));
return false;
}
/**
 * Cancels every per-chat notification named in _counts plus the summary, then empties both maps so
 * later counts start from zero.
 */
public static String  _clearall() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
int _c = 0;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize();
{
final anywheresoftware.b4a.BA.IterableList group3 = _counts.Keys();
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_c = (int)(BA.ObjectToNumber(group3.Get(index3)));
_n.Cancel((int) (_chat_id_base+_c));
}
};
_n.Cancel(_summary_id);
_counts.Clear();
_shown.Clear();
return "";
}
/**
 * Renders an int using the Persian digit table: the number is formatted without grouping, then
 * each character is swapped for its digit. Example: 205 gives "205", and 2, 0, 5 index into the
 * table.
 */
public static String  _fa(int _n) throws Exception{
String _s = "";
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
String _fa = "";
int _i = 0;
int _d = 0;
_s = anywheresoftware.b4a.keywords.Common.NumberFormat2(_n,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False);
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
// Persian digits zero to nine
_fa = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9";
{
final int step4 = 1;
final int limit5 = (int) (_s.length()-1);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step4 ) {
// Subtracting 48 turns an ASCII digit into its value; any other character, such as a minus sign
// giving -3, fails the range check and is copied unchanged.
_d = (int) (anywheresoftware.b4a.keywords.Common.Asc(_s.charAt(_i))-48);
if (_d>=0 && _d<=9) { 
_sb.Append(BA.ObjectToString(_fa.charAt(_d)));}
else {
_sb.Append(BA.ObjectToString(_s.charAt(_i)));};
 }
};
if (true) return _sb.ToString();
return "";
}
public static String  _offresult(int _seq,int _statuscode,String _body) throws Exception{
return "";
}
/**
 * Starts one long-poll request unless one is already running or polling is no longer allowed.
 */
public static String  _poll() throws Exception{
anywheresoftware.b4j.object.JavaObject _j = null;
String _json = "";
// Only one request may be in flight; a repeated call while busy is ignored.
if (_busy) { 
if (true) return "";};
if (_canrun()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
if (true) return "";
 };
_busy = anywheresoftware.b4a.keywords.Common.True;
_busyat = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// The new sequence number is sent with the request and echoed back by post, so only this request's
// reply is processed.
_seq = (int) (_seq+1);
_j = new anywheresoftware.b4j.object.JavaObject();
// The cursor is formatted without grouping separators so the JSON number stays plain, e.g. 1234567
// and not 1,234,567.
_json = ("{\"token\":\""+mostCurrent._store._token(processBA)+"\",\"cursor\":"+anywheresoftware.b4a.keywords.Common.NumberFormat2(mostCurrent._store._cursor(processBA),(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+"}");
_j.InitializeStatic(anywheresoftware.b4a.keywords.Common.Application.getPackageName()+".notifyservice");
// post runs on its own thread and later raises pollresult with this sequence number, the status
// code and the body.
_j.RunMethod("post",new Object[]{(Object)(_api+"notify.wait"),(Object)(_json),(Object)(_read_timeout),(Object)("pollresult"),(Object)(_seq)});
return "";
}
/**
 * Handles a notify.wait reply: 200 stores the new cursor, shows events and polls again; 401
 * forgets the device; any other code, including -1 for a network error, schedules a retry.
 */
public static String  _pollresult(int _callseq,int _statuscode,String _body) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
long _newcur = 0L;
anywheresoftware.b4a.objects.collections.List _lst = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _e = null;
// replies to an outdated request are ignored
if (_callseq!=_seq) { 
if (true) return "";};
// Busy is cleared only after the sequence check, so a discarded reply cannot release a newer
// request's slot.
_busy = anywheresoftware.b4a.keywords.Common.False;
if (_canrun()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
if (true) return "";
 };
if (_statuscode==200) { 
_fails = (int) (0);
try {
_jp = new anywheresoftware.b4a.objects.collections.JSONParser();
_jp.Initialize(_body);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _jp.NextObject();
_newcur = anywheresoftware.b4a.BA.ObjectToLongNumber(_m.Get((Object)("cursor")));
// The cursor is written only when it changes, which saves a rewrite of the settings file on empty
// replies.
if (_newcur!=mostCurrent._store._cursor(processBA)) { 
mostCurrent._store._setcursor(processBA,_newcur);};
_lst = new anywheresoftware.b4a.objects.collections.List();
_lst = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_m.Get((Object)("events"))));
{
final int step21 = 1;
final int limit22 = (int) (_lst.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit22 ;_i = _i + step21 ) {
_e = new anywheresoftware.b4a.objects.collections.Map();
_e = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_lst.Get(_i)));
// Each event adds to its chat's count and replaces the chat's latest event.
_remember(_e);
 }
};
_showpending();
 } 
       catch (Exception e12) {
			// A malformed body is stored as the last exception and ignored, and the loop still
			// polls again below.
			processBA.setLastException(e12); };
// Starts the next long poll at once, so a 200 reply keeps exactly one request running.
_poll();
 }else {
if (_statuscode==401) { 
// The server rejected the token, so the device data is cleared and _canrun fails until a new token
// is stored.
mostCurrent._store._cleardevice(processBA);
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
if (true) return "";
 }else {
// Backoff example: one failure waits 3000 ms, five wait 15000 ms, and from twenty failures on the
// wait stays at 60000 ms.
_fails = (int) (_fails+1);
// back off by three seconds per failure, at most one minute
_retry.setInterval(((long)(anywheresoftware.b4a.keywords.Common.Min(60,_fails*3)*1000)));
_retry.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 };
return "";
}
/**
 * Sets the static defaults once per process; the maps and timer are created here but initialised
 * in _service_create.
 */
public static String  _process_globals() throws Exception{
_api = "https://api.example/api.php?r=";
_read_timeout = (int) (40000);
_fg_id = (int) (1);
_chat_id_base = (int) (1000);
_summary_id = (int) (999);
_busy = false;
_busyat = 0L;
_seq = 0;
_fails = 0;
_retry = new anywheresoftware.b4a.objects.Timer();
// chat id -> pending count
_counts = new anywheresoftware.b4a.objects.collections.Map();
// chat id -> last event map
_shown = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
/**
 * Example: two events for chat 7 in one reply leave _counts at 7 to 2 and _shown holding only the
 * second event.
 */
public static String  _remember(anywheresoftware.b4a.objects.collections.Map _ev) throws Exception{
int _chat = 0;
_chat = (int) (anywheresoftware.b4a.BA.ObjectToNumber(_ev.Get((Object)("chat"))));
_counts.Put((Object)(_chat),(Object)(anywheresoftware.b4a.BA.ObjectToNumber(_counts.GetDefault((Object)(_chat),(Object)(0)))+1));
_shown.Put((Object)(_chat),(Object)(_ev.getObject()));
return "";
}
public static String  _retry_tick() throws Exception{
// Disabled first so the timer fires once per failure, and the next failure sets a new interval.
_retry.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_poll();
return "";
}
/**
 * Unregisters this device: the token is read before _cleardevice erases it, then sent to
 * notify.off, and all notifications are removed.
 */
public static String  _revoke() throws Exception{
String _tok = "";
anywheresoftware.b4j.object.JavaObject _j = null;
_tok = mostCurrent._store._token(processBA);
mostCurrent._store._cleardevice(processBA);
if ((_tok).equals("") == false) { 
_j = new anywheresoftware.b4j.object.JavaObject();
_j.InitializeStatic(anywheresoftware.b4a.keywords.Common.Application.getPackageName()+".notifyservice");
// The reply raises offresult with sequence 0.
_j.RunMethod("post",new Object[]{(Object)(_api+"notify.off"),(Object)(("{\"token\":\""+_tok+"\"}")),(Object)(15000),(Object)("offresult"),(Object)(0)});
 };
_stopall();
return "";
}
/**
 * Makes the service foreground with a low-importance ongoing notification under _fg_id, and
 * prepares the maps and the retry timer.
 */
public static String  _service_create() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
// Counts and shown events outlive a stopped service, so clearall can still cancel what they name.
if (_counts.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_counts.Initialize();
_shown.Initialize();};
// The retry event prefix makes each tick call _retry_tick; the 5000 ms interval is replaced by the
// backoff in _pollresult before the timer is enabled.
_retry.Initialize(processBA,"retry",(long)(5000));
mostCurrent._service.AutomaticForegroundMode = 1;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(android.app.NotificationManager.IMPORTANCE_MIN);
_n.setIcon(_smallicon());
_n.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfoNew(processBA,BA.ObjectToCharSequence("\u067e\u0648\u0633\u062a \u0634\u06cc\u0631"),BA.ObjectToCharSequence("\u0622\u0645\u0627\u062f\u0647\u0654 \u062f\u0631\u06cc\u0627\u0641\u062a \u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc \u062c\u062f\u06cc\u062f"),mostCurrent._main.getObject());
mostCurrent._service.StartForeground(_fg_id,(android.app.Notification)(_n.getObject()));
return "";
}
public static String  _service_destroy() throws Exception{
// Stops pending retries so no poll starts after the service is gone.
_retry.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Each start, from the app or the alarm, checks the settings, books the next start and polls.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
if (_canrun()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
if (true) return "";
 };
try {
// schedule the next start in ten minutes
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,"",anywheresoftware.b4a.keywords.Common.DateTime.getNow()+600000L,anywheresoftware.b4a.keywords.Common.True);
 } 
       catch (Exception e7) {
			processBA.setLastException(e7);};
// a request that has been busy for over a minute is treated as lost
if (_busy && (anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_busyat)>60000L) { 
_busy = anywheresoftware.b4a.keywords.Common.False;};
_poll();
return "";
}
public static String  _service_taskremoved() throws Exception{
return "";
}
/**
 * Used when previews are off: shows a single summary with the total count and cancels the per-chat
 * notifications. Example: counts 3 to 2 and 8 to 1 give total 3, cancel ids 1003 and 1008, and
 * carry no chat data.
 */
public static String  _showanonymous() throws Exception{
int _c = 0;
int _tot_cnt = 0;
anywheresoftware.b4a.objects.NotificationWrapper _sn = null;
String _data = "";
_tot_cnt = (int) (0);
{
final anywheresoftware.b4a.BA.IterableList group12 = _counts.Keys();
final int groupLen12 = group12.getSize()
;int index12 = 0;
;
for (; index12 < groupLen12;index12++){
_c = (int)(BA.ObjectToNumber(group12.Get(index12)));
_tot_cnt = (int) (_tot_cnt+BA.ObjectToNumber(_counts.Get((Object)(_c))));
}
};
_sn = new anywheresoftware.b4a.objects.NotificationWrapper();
_sn.Initialize2(android.app.NotificationManager.IMPORTANCE_HIGH);
_sn.setIcon(_smallicon());
{
final anywheresoftware.b4a.BA.IterableList group17 = _counts.Keys();
final int groupLen17 = group17.getSize()
;int index17 = 0;
;
for (; index17 < groupLen17;index17++){
_c = (int)(BA.ObjectToNumber(group17.Get(index17)));
_sn.Cancel(_chat_id_base+_c);
}
};
_data = "";
// Tapping the summary opens a chat only when a single chat is pending, e.g. chat:3.
if (_counts.getSize()==1) { 
_data = "chat:"+BA.ObjectToString(_counts.GetKeyAt((int) (0)));};
_sn.SetInfo2New(processBA,BA.ObjectToCharSequence("\u067e\u0648\u0633\u062a \u0634\u06cc\u0631"),BA.ObjectToCharSequence(_fa(_tot_cnt)+" \u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f"),BA.ObjectToCharSequence(_data),mostCurrent._main.getObject());
_sn.Notify(_summary_id);
// Only _shown is cleared; _counts keeps growing, so the next summary shows the running total until
// _clearall.
_shown.Clear();
return "";
}
/**
 * Shows one notification per chat that got events since the last call, or hands off to
 * _showanonymous when previews are off.
 */
public static String  _showpending() throws Exception{
int _c = 0;
anywheresoftware.b4a.objects.collections.Map _ev = null;
int _cnt = 0;
String _cap = "";
anywheresoftware.b4a.objects.NotificationWrapper _sn = null;
// With no new events nothing is posted, so an empty reply leaves existing notifications untouched.
if (_shown.getSize()==0) { 
if (true) return "";};
if (mostCurrent._store._previewon(processBA)==anywheresoftware.b4a.keywords.Common.False) { 
_showanonymous();
if (true) return "";
 };
{
final anywheresoftware.b4a.BA.IterableList group7 = _shown.Keys();
final int groupLen7 = group7.getSize()
;int index7 = 0;
;
for (; index7 < groupLen7;index7++){
_c = (int)(BA.ObjectToNumber(group7.Get(index7)));
_ev = new anywheresoftware.b4a.objects.collections.Map();
_ev = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_shown.Get(_c)));
_cnt = (int) (BA.ObjectToNumber(_counts.Get((Object)(_c))));
_cap = BA.ObjectToString(_ev.Get((Object)("title")));
// The count is cumulative since the last _clearall, so a chat with 2 earlier and 1 new event shows
// 3.
if (_cnt>1) { 
_cap = (_cap+" ("+BA.NumberToString(_cnt)+" \u067e\u06cc\u0627\u0645)");};
_sn = new anywheresoftware.b4a.objects.NotificationWrapper();
_sn.Initialize2(android.app.NotificationManager.IMPORTANCE_HIGH);
_sn.setIcon(_smallicon());
_sn.SetInfo2New(processBA,BA.ObjectToCharSequence(_cap),BA.ObjectToCharSequence(_ev.Get((Object)("body"))),BA.ObjectToCharSequence(("chat:"+BA.NumberToString(_c))),mostCurrent._main.getObject());
// Reusing the chat's id replaces that chat's previous notification instead of adding another.
_sn.Notify(_chat_id_base+_c);
 }
};
_shown.Clear();
return "";
}
/**
 * Calls the static smallIcon below through JavaObject and returns the resource name.
 */
public static String  _smallicon() throws Exception{
anywheresoftware.b4j.object.JavaObject _j = null;
_j = new anywheresoftware.b4j.object.JavaObject();
_j.InitializeStatic(anywheresoftware.b4a.keywords.Common.Application.getPackageName()+".notifyservice");
if (true) return BA.ObjectToString(_j.RunMethod("smallIcon",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
return "";
}
public static String  _stopall() throws Exception{
// Bumping the sequence makes any in-flight poll reply fail the check in _pollresult, so it cannot
// restart polling.
_seq = (int) (_seq+1);
_busy = anywheresoftware.b4a.keywords.Common.False;
_clearall();
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
return "";
}
// prefers the dedicated status bar drawable when the app ships one
public static String  smallIcon() {
	Context ctxt = BA.applicationContext;
	// getIdentifier returns 0 when no such drawable exists, which selects the default icon.
	if (ctxt.getResources().getIdentifier("ic_stat", "drawable", ctxt.getPackageName()) > 0)
		return "ic_stat";
	else
		return "icon";
}
// sends the request on a background thread and raises the named event with (seq, status code, body)
public static void  post(final String url, final String body, final int timeout, final String cb, final int seq) {
	Thread t = new Thread(new Runnable() { public void run() {
		// If the request fails before a response, code stays -1 and the body holds the exception
		// text, which _pollresult treats as a failure to retry.
		int code = -1; String result = "";
		java.net.HttpURLConnection c = null;
		try {
			c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			c.setConnectTimeout(15000); c.setReadTimeout(timeout);
			c.setRequestMethod("POST"); c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			c.setRequestProperty("User-Agent", "ExampleApp/1.0 (service)");
			java.io.OutputStream os = c.getOutputStream();
			os.write(body.getBytes("UTF-8")); os.close();
			code = c.getResponseCode();
			// Responses of 400 and above carry their body on the error stream, so the body is
			// still read for them.
			java.io.InputStream is = (code >= 400) ? c.getErrorStream() : c.getInputStream();
			if (is != null) {
				java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
				byte[] b = new byte[4096]; int n;
				while ((n = is.read(b)) > 0) bo.write(b, 0, n);
				is.close();
				result = bo.toString("UTF-8");
			}
		} catch (Exception e) {
			result = String.valueOf(e);
		} finally { if (c != null) c.disconnect(); }
		// The result goes back through processBA, so the named event method runs outside this
		// worker thread.
		processBA.raiseEventFromDifferentThread(null, null, 0, cb, false,
			new Object[]{seq, code, result});
	}});
	// Daemon threads do not keep the process alive, and each call starts a new thread.
	t.setDaemon(true); t.start();
}
    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        return null;
    }
}
