/*
 * Runs the notification service against a NotifyApi that answers the service's polls, records each
 * request and holds messages pushed for known tokens. login launches main, points
 * notifyservice._api at the api's URL, lets the page set the device and runs the started service;
 * tests then wait in real time for replies to land on the main looper. Checks cover how messages
 * become notifications (one per chat, or one summary), what a rejected token, a failed connection
 * or a logout does to the store and the service, and the retry and alarm timing.
 */
package ir.dallerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import notifyapi.NotifyApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotifyTest extends AppHelper {
    /**
     * The word, with its leading space, that the service writes after a message count in titles
     * and summaries.
     */
    static final String MESSAGES = " \u067e\u06cc\u0627\u0645";
    NotifyApi api;

    @Before
    public void api() throws Exception {
        // Only tok1 is known to the api; any other token, such as "bad", is refused.
        api = new NotifyApi();
        api.addToken("tok1");
    }
    /** The process ends: the open long polls are closed and their replies come back before the next test. */
    @After
    public void stopApi() throws Exception {
        api.stop();
        Thread.sleep(200);
        idle();
    }
    /** main started, the service pointed at the stand-in, the device set by the page and the service run. */
    void login(String device) throws Exception {
        launch(null);
        // Set before dev_set so the service's first poll goes to this api.
        notifyservice._api = api.url();
        call("dev_set", device);
        services();
    }
    Notification shown(int id) {
        // Chat notifications use id 1000 plus the chat id (chat 5 shows as 1005); the summary uses
        // 999.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
    }
    String tag(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getStringExtra("Notification_Tag");
    }
    /**
     * The until step is 0: no fake time passes, and the loop waits in real time for the poll reply
     * to be posted and run.
     */
    void chat5Shown() throws Exception {
        login("u1:tok1");
        api.push("tok1", 5, "A", "a1");
        until(() -> shown(1005) != null, 0);
    }

    @Test
    public void devSetPollsWithTheTokenAndShowsOneNotificationPerChat() throws Exception {
        launch(null);
        // "abc" has no separator and ":tok1" an empty user id; neither stores a token.
        call("dev_set", "abc");
        call("dev_set", ":tok1");
        assertEquals("", store._token(null));
        // Messages pushed before login wait at the api and arrive in the first poll, which starts
        // from cursor 0.
        api.push("tok1", 5, "A", "a1");
        api.push("tok1", 5, "A2", "a2");
        api.push("tok1", 7, "B", "b");
        login("u1:tok1");
        until(() -> shown(1007) != null, 0);
        assertEquals("u1", store._userid(null));
        assertEquals("notify.wait {\"token\":\"tok1\",\"cursor\":0}", api.requests.get(0));
        // Two messages for chat 5 merge into one notification titled from the newest with a count
        // of 2, and its text is the newest one; three messages move the cursor to 3.
        assertEquals("A2 (2" + MESSAGES + ")", shadowOf(shown(1005)).getContentTitle());
        assertEquals("a2", shadowOf(shown(1005)).getContentText());
        assertEquals("B", shadowOf(shown(1007)).getContentTitle());
        assertEquals("chat:7", tag(shown(1007)));
        assertEquals(3, store._cursor(null));
    }
    @Test
    public void previewOffShowsOneSummaryWithThePersianTotal() throws Exception {
        chat5Shown();
        // With preview off the chat notifications give way to one summary at 999 that counts both
        // chat 5 messages and carries chat:5's tag.
        call("preview_set", "0");
        api.push("tok1", 5, "A", "a2");
        until(() -> shown(999) != null, 0);
        assertNull(shown(1005));
        assertEquals("\u06f2" + MESSAGES + " \u062c\u062f\u06cc\u062f", shadowOf(shown(999)).getContentText());
        assertEquals("chat:5", tag(shown(999)));
        api.push("tok1", 7, "B", "b");
        until(() -> shadowOf(shown(999)).getContentText().toString().startsWith("\u06f3"), 0);
        // Once a message from chat 7 joins, the total grows and the tag is empty, since the
        // summary no longer stands for one chat.
        assertEquals("", tag(shown(999)));
    }
    @Test
    public void openingAChatNotificationShowsTheChat() throws Exception {
        chat5Shown();
        Intent open = shadowOf(shown(1005).contentIntent).getSavedIntent();
        // The page has finished loading, so a new intent with the chat tag goes to the running
        // page as a hash change.
        pageFinished();
        activity.pause().newIntent(new Intent(open)).resume();
        idle();
        assertTrue(Loads.urls.contains("javascript:location.hash='#/chat/5'"));
        activity.pause().stop().destroy();
        // A cold start with the same intent loads the site with the chat's hash as its very first
        // URL.
        launch(new Intent(open));
        assertEquals("https://app.example/#/chat/5", Loads.urls.get(0));
    }
    @Test
    public void rejectedTokenWipesTheDeviceAndStopsWithoutRetry() throws Exception {
        login("u1:bad");
        until(() -> store._token(null).equals(""), 0);
        assertEquals("", store._userid(null));
        // A rejected token clears token and user id and removes the cursor entirely, so getstr
        // returns its default.
        assertEquals("none", store._getstr(null, "cursor", "none"));
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Two minutes of fake time bring no second request: a rejection is not retried.
        idleFor(120000);
        assertEquals(1, api.requests.size());
    }
    @Test
    public void failedConnectionRetriesThreeSecondsAFailureAtMostAMinute() throws Exception {
        // The api is stopped, so every poll fails and counts as a failure.
        api.stop();
        login("u1:tok1");
        until(() -> !notifyservice._busy, 0);
        int f = notifyservice._fails;
        // The retry waits fails times 3000 ms: 100 ms early nothing has run, and at the full delay
        // one more failure follows.
        idleFor(f * 3000 - 100);
        assertEquals(f, notifyservice._fails);
        idleFor(100);
        until(() -> notifyservice._fails == f + 1, 0);
        // With 20 failures the pending retry fires at (f+1)*3000 ms and makes 21; the next delay,
        // 21 * 3000 = 63000, is capped at 60000, so nothing happens at 59900 and the 22nd failure
        // comes at 60000.
        notifyservice._fails = 20;
        idleFor((f + 1) * 3000);
        until(() -> notifyservice._fails == 21, 0);
        idleFor(59900);
        assertEquals(21, notifyservice._fails);
        idleFor(100);
        until(() -> notifyservice._fails == 22, 0);
    }
    @Test
    public void notifyOffCancelsAndStopsAndOnStartsAgain() throws Exception {
        chat5Shown();
        // Turning notifications off cancels the shown ones and stops the service; turning them on
        // starts it again.
        call("notify_set", "0");
        assertNull(shown(1005));
        assertNotNull(shadowOf(app).getNextStoppedService());
        call("notify_set", "1");
        assertNotNull(shadowOf(app).getNextStartedService());
    }
    @Test
    public void logoutRevokesTheTokenAndStops() throws Exception {
        login("u1:tok1");
        call("dev_logout", "");
        // Logout revokes the token at the api and clears it locally before the service stops.
        until(() -> !api.knows("tok1"), 0);
        assertEquals("", store._token(null));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }
    @Test
    public void resumingMainClearsTheChatNotifications() throws Exception {
        chat5Shown();
        // Resuming main clears the chat's notification.
        activity.pause().resume();
        idle();
        assertNull(shown(1005));
    }
    @Test
    public void aTokenDroppedByTheSiteStopsTheServiceAndResumingMainStillClearsItsNotifications() throws Exception {
        chat5Shown();
        // The token is dropped at the api directly, as the site would; the poll that follows finds
        // it gone and clears the stored token.
        notifyservice.post(api.url() + "notify.off", "{\"token\":\"tok1\"}", 15000, "offresult", 0);
        until(() -> store._token(null).equals(""), 0);
        service.destroy();
        // The old controller is destroyed and dropped so services() builds a new service if
        // resuming main starts one.
        service = null;
        activity.pause().resume();
        idle();
        services();
        assertNull(shown(1005));
    }
    @Test
    public void theAlarmTenMinutesAheadStartsTheServiceAgain() throws Exception {
        long now = System.currentTimeMillis();
        login("u1:tok1");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm is set 600000 ms (ten minutes) after login, checked within 5 s of real time;
        // firing its intent starts the service.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 600000) < 5000);
        alarm.operation.send();
        idle();
        assertNotNull(shadowOf(app).getNextStartedService());
    }
    @Test
    public void aStaleReplyChangesNothingAndAnUnreadableOneStillPollsAgain() throws Exception {
        login("u1:tok1");
        until(() -> api.requests.size() == 1, 0);
        // A reply with an older sequence number is ignored even with status 401, so the token
        // stays.
        notifyservice._pollresult(notifyservice._seq - 1, 401, "");
        assertEquals("tok1", store._token(null));
        // A current reply whose body is not JSON still leads to a second poll.
        notifyservice._pollresult(notifyservice._seq, 200, "not json");
        until(() -> api.requests.size() == 2, 0);
    }
}
