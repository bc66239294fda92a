/*
 * The accessibility service through which openRecents and lockScreen perform their global action;
 * instance is the running service while it is connected and null otherwise.
 */
package com.cymetro.launch_r

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

class LaunchRAccessibilityService : AccessibilityService() {
    companion object {
        @Volatile var instance: LaunchRAccessibilityService? = null
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onUnbind(intent: Intent?): Boolean {
        instance = null
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }
}
