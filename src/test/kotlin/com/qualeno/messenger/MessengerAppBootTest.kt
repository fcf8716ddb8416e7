package com.qualeno.messenger

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Application boots as Android starts it and builds the container over an open database. */
@RunWith(RobolectricTestRunner::class)
class MessengerAppBootTest {
    @Test
    fun bootBuildsContainerAndOpensDatabase() {
        val app = ApplicationProvider.getApplicationContext<MessengerApp>()
        assertNull(app.bootError)
        assertTrue(app.isReady)
        assertTrue(app.container.messengerDb.openHelper.writableDatabase.isOpen)
        // The steps posted after onCreate run without taking the app down.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.isReady)
    }
}
