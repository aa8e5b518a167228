// Stand-in for androidx.core.app.NotificationCompat (served only by Google's Maven repository):
// the Builder SDPService declares, handing on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // Unlike androidx, which accepts a channel id on every API level, this needs API 26,
            // where Notification.Builder first takes one.
            builder = new Notification.Builder(context, channelId);
        }

        public Notification build() {
            return builder.build();
        }
    }
}
