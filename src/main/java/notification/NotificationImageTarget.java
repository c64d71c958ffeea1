package notification;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.NotificationTarget;

/**
 * Loads a bitmap into one image view of a notification's RemoteViews and posts the notification
 * again under the same id, so the picture appears once it is loaded.
 */
public class NotificationImageTarget extends NotificationTarget {

    public NotificationImageTarget(Context context, int viewId, RemoteViews remoteViews,
                                   Notification notification, int notificationId) {
        super(context, viewId, remoteViews, notification, notificationId);
    }
}
