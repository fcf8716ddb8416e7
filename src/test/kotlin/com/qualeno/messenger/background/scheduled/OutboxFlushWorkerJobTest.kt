package com.qualeno.messenger.background.scheduled

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.qualeno.messenger.AppTestRunner
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.data.OutboxFlushScheduler
import com.qualeno.messenger.start.presentOnlineDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Texts Alice sends while the backend is down stay in the outbox (the composer's flush
 * and the flush work it enqueues are refused); once the backend is back, the outbox flush work the
 * app enqueues runs OutboxFlushWorker under WorkManager, which sends them in order.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class OutboxFlushWorkerJobTest : ConversationTestBase() {
    private val outbox get() = app.container.messageOutbox

    private fun flushWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("messenger_outbox_flush").get()

    /** Waits for [condition] while the main looper runs (WorkManager starts its workers and hands on their results there). */
    private fun idleUntil(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * WorkManager's network tracker may have read the device before the test base put it online and
     * missed that change: Android tells the registered callbacks the network's capabilities again.
     */
    private fun onlineForWorkManager() = presentOnlineDevice(app)

    private fun send(text: String) {
        type(hasSetTextAction(), text)
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor(text)
    }

    @After
    fun backendUp() {
        server.down = false
    }

    @Test
    fun textsQueuedWhileTheBackendIsDownAreSentByTheWorker() {
        openChatWithBob {
            onlineForWorkManager()
            ShadowLog.clear()
            server.down = true
            send("On my way")
            send("See you soon")
            // The composer's flush and the worker it enqueued sent nothing: the texts wait in the outbox.
            idleUntil { outbox.pendingCount() == 2 && !outbox.isFlushing && flushWork().all { it.state.isFinished } }
            assertTrue(ShadowLog.getLogsForTag("OutboxFlushWorker").any { it.msg == "flushed=0" })
            assertTrue(sentByAlice().isEmpty())
        }
        // Alice has left the app; the backend is back and the app enqueues the flush work.
        server.down = false
        val earlier = flushWork().map { it.id }
        OutboxFlushScheduler.enqueue(app)
        val work = flushWork().single { it.id !in earlier }
        assertEquals(NetworkType.CONNECTED, work.constraints.requiredNetworkType)
        idleUntil { flushWork().any { it.id == work.id && it.state == WorkInfo.State.SUCCEEDED } }
        assertEquals(listOf("On my way", "See you soon"), sentByAlice().map { it.body })
        assertEquals(0, outbox.pendingCount())
        assertTrue(ShadowLog.getLogsForTag("OutboxFlushWorker").any { it.msg == "flushed=2" })
    }
}
