package com.cymetro.launch_r

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherChannelTest {
    @Test
    fun unknownMethodIsNotImplemented() {
        val h = LauncherHarness()
        assertTrue(h.call("noSuchMethod").notImplemented)
    }
}
