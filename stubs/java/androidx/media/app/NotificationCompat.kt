// Stand-in for androidx.media's NotificationCompat.MediaStyle (androidx.media is not served by
// Maven Central): setShowActionsInCompactView only; applied as a platform Notification.MediaStyle.
package androidx.media.app

import android.app.Notification

class NotificationCompat {

    class MediaStyle : androidx.core.app.NotificationCompat.Style() {
        private var compactActions: IntArray = IntArray(0)

        fun setShowActionsInCompactView(vararg actions: Int): MediaStyle = apply {
            compactActions = actions.copyOf()
        }

        override fun applyTo(builder: Notification.Builder) {
            builder.setStyle(Notification.MediaStyle().setShowActionsInCompactView(*compactActions))
        }
    }
}
