/*
 * The notification listener behind getBadges: badgeCounts maps each package to its number of
 * active notifications, recounted when the listener connects and when a notification is posted or
 * removed, after which listener (MainActivity's) is invoked.
 */
package com.cymetro.launch_r

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

class LaunchRNotificationListener : NotificationListenerService() {
    companion object {
        @Volatile var badgeCounts: Map<String, Int> = emptyMap()
        @Volatile var listener: (() -> Unit)? = null
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        recount()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) = recount()

    override fun onNotificationRemoved(sbn: StatusBarNotification?) = recount()

    private fun recount() {
        val counts = HashMap<String, Int>()
        for (notification in activeNotifications ?: emptyArray()) {
            counts[notification.packageName] = (counts[notification.packageName] ?: 0) + 1
        }
        badgeCounts = counts
        listener?.invoke()
    }
}
