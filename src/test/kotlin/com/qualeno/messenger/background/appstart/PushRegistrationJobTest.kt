package com.qualeno.messenger.background.appstart

import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.push.MessengerMessagingService
import com.qualeno.messenger.push.PushRegistrar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The signed-in start (MessengerApp, MainActivity's resume) creates the notification
 * channels; the FCM token the Firebase library hands the service registers the device on the
 * stand-in, and signing out from the chat list's menu takes it off again.
 */
@RunWith(RobolectricTestRunner::class)
class PushRegistrationJobTest : SignedInTestBase() {
    @Test
    fun startCreatesChannelsAndSignOutUnregistersTheDevice() {
        val bob = user("Bob")
        runBlocking { chatOf(bob).startDirect(phone = alice.phone) }
        val devices = server.state.devices
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Bob")
            val nm = app.getSystemService(NotificationManager::class.java)!!
            val messages = PushRegistrar.messageChannelIdFor(app.container.settingsPrefs)
            for (id in listOf(messages, PushRegistrar.CHANNEL_CALLS, PushRegistrar.CHANNEL_CALLS_ONGOING)) {
                assertTrue(id, nm.getNotificationChannel(id) != null)
            }
            assertNull(nm.getNotificationChannel(PushRegistrar.CHANNEL_MESSAGES))

            Robolectric.setupService(MessengerMessagingService::class.java).onNewToken("fcm-alice-1")
            waitServer { devices["fcm-alice-1"] == alice.id }

            compose.onNodeWithContentDescription("Menu").performClick()
            // The menu's last item lies below the fold: a semantics click.
            waitFor("Log out")
            compose.onNodeWithText("Log out").performSemanticsAction(SemanticsActions.OnClick)
            waitServer { "fcm-alice-1" !in devices }
            waitFor("Password")
            assertNull(app.container.tokenStore.fcmToken)
        }
    }
}
