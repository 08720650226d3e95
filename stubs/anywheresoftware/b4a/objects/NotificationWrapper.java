// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * A notification on a channel of the importance given to Initialize2. Its content intent opens the given activity
 * with the tag in the extra Notification_Tag; each tag has its own pending intent.
 */
public class NotificationWrapper extends AbsObjectWrapper<Notification> {
    private int importance;
    private String icon = "icon";
    private boolean ongoing;
    private CharSequence title, body;
    private PendingIntent content;

    public void Initialize() {
        Initialize2(NotificationManager.IMPORTANCE_DEFAULT);
    }
    public void Initialize2(int importance) {
        this.importance = importance;
    }
    public void setIcon(String drawableName) {
        icon = drawableName;
    }
    public void setOnGoingEvent(boolean ongoing) {
        this.ongoing = ongoing;
    }
    public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
        SetInfo2New(ba, title, body, "", activity);
    }
    public void SetInfo2New(BA ba, CharSequence title, CharSequence body, CharSequence tag, Object activity) {
        Context c = BA.applicationContext;
        this.title = title;
        this.body = body;
        Intent i = new Intent(c, (Class<?>) activity).putExtra("Notification_Tag", tag.toString())
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        content = PendingIntent.getActivity(c, tag.toString().hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    @Override
    public Notification getObject() {
        Context c = BA.applicationContext;
        String channel = "importance" + importance;
        manager().createNotificationChannel(new NotificationChannel(channel, channel, importance));
        return new Notification.Builder(c, channel).setSmallIcon(c.getResources().getIdentifier(icon, "drawable", c.getPackageName()))
            .setContentTitle(title).setContentText(body).setOngoing(ongoing).setAutoCancel(!ongoing).setContentIntent(content).build();
    }
    public void Notify(int id) {
        manager().notify(id, getObject());
    }
    public void Cancel(int id) {
        manager().cancel(id);
    }
    private static NotificationManager manager() {
        return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
