// Stand-in for androidx.core's NotificationCompat (androidx.core is not served by Maven Central):
// the Builder, Action and Style members the app calls. build() makes a real platform
// android.app.Notification through android.app.Notification.Builder.
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Icon

open class NotificationCompat {

    class Builder(private val context: Context, channelId: String) {
        /**
         * A channel id needs API 26 here; NotificationCompat also builds below it.
         */
        private val platform = Notification.Builder(context, channelId)
        private var style: Style? = null

        fun setContentTitle(title: CharSequence?): Builder = apply { platform.setContentTitle(title) }

        fun setContentText(text: CharSequence?): Builder = apply { platform.setContentText(text) }

        fun setSmallIcon(iconRes: Int): Builder = apply { platform.setSmallIcon(iconRes) }

        fun setOngoing(ongoing: Boolean): Builder = apply { platform.setOngoing(ongoing) }

        fun setContentIntent(intent: PendingIntent?): Builder = apply { platform.setContentIntent(intent) }

        fun setAutoCancel(autoCancel: Boolean): Builder = apply { platform.setAutoCancel(autoCancel) }

        @Suppress("DEPRECATION")
        fun setPriority(priority: Int): Builder = apply { platform.setPriority(priority) }

        fun addAction(action: Action): Builder = apply {
            val icon = Icon.createWithResource(context, action.icon)
            platform.addAction(Notification.Action.Builder(icon, action.title, action.actionIntent).build())
        }

        fun setStyle(style: Style?): Builder = apply { this.style = style }

        fun build(): Notification {
            style?.applyTo(platform)
            return platform.build()
        }
    }

    class Action(val icon: Int, val title: CharSequence?, val actionIntent: PendingIntent?) {

        class Builder(private val icon: Int, private val title: CharSequence?, private val intent: PendingIntent?) {
            fun build(): Action = Action(icon, title, intent)
        }
    }

    /** Base for notification styles; a style puts itself on the platform builder in [applyTo]. */
    abstract class Style {
        /** Called by [Builder.build]; does nothing unless a subclass overrides it. */
        open fun applyTo(builder: Notification.Builder) {}
    }

    companion object {
        const val PRIORITY_HIGH = 1
    }
}
