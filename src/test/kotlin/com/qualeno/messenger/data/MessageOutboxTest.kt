/*
 * Drives the real outbox and chat repository against a MockWebServer whose answers come from a
 * queue of status codes. Each test enqueues a text and calls flush, then checks the queue, the
 * attempt count, the recorded requests or a fresh outbox on the same database.
 */
package com.qualeno.messenger.data

import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The outbox keeps a failed text with its attempt count, sends it on the next flush, forgets a sent one on restart, and parks a 413. */
@RunWith(RobolectricTestRunner::class)
class MessageOutboxTest {
    private val server = MockWebServer()
    private val answers = ArrayDeque<Int>()
    private lateinit var c: AppContainer

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Each request pops the next queued status code, and an empty queue answers 200.
                // Tests only add codes for the failures they want.
                val code = synchronized(answers) { answers.removeFirstOrNull() } ?: 200
                return if (code == 200) {
                    MockResponse().setBody("""{"message":{"uuid":"m-1","body":"hi","client_msg_id":"x"}}""")
                } else {
                    MockResponse().setResponseCode(code).setBody(
                        if (code == 413) """{"message":"Cloud storage full"}""" else """{"message":"failed"}""",
                    )
                }
            }
        }
        server.start()
        // The base points at the mock server and is set before the container is built.
        System.setProperty("messenger.api.base", server.url("/api/v1/messenger/").toString())
        c = AppContainer(ApplicationProvider.getApplicationContext())
        c.tokenStore.token = "t-1"
    }

    @After
    fun tearDown() {
        System.clearProperty("messenger.api.base")
        server.shutdown()
    }

    @Test
    fun failedSendStaysQueuedAndIsSentOnTheNextFlush() = runBlocking {
        answers += 500
        c.messageOutbox.enqueue("conv-1", " hi ", isGroup = true)
        // flush returns how many texts went out. The queued 500 makes this 0, so the item stays
        // with attempts 1 and its body trimmed from " hi " to "hi".
        assertEquals(0, c.messageOutbox.flush(c.chatRepository))
        val kept = c.messageOutbox.all().single()
        assertEquals(1, kept.attempts)
        assertEquals("hi", kept.body)

        // The queue of codes is now empty, so the retry gets 200.
        assertEquals(1, c.messageOutbox.flush(c.chatRepository))
        assertEquals(0, c.messageOutbox.pendingCount())
        // All recorded requests are drained, and the last one is the successful retry.
        val sent = (1..server.requestCount).map { server.takeRequest() }.last()
        assertEquals("/api/v1/messenger/conversations/conv-1/messages", sent.path)
        assertEquals("Bearer t-1", sent.getHeader("Authorization"))
    }

    @Test
    fun sentTextIsNotReloadedOnTheNextStart() = runBlocking {
        val item = c.messageOutbox.enqueue("conv-1", "hi", isGroup = true)
        c.messageOutbox.flush(c.chatRepository)
        // A second outbox on the same DAO stands in for an app restart.
        val restarted = MessageOutbox(ApplicationProvider.getApplicationContext(), c.messengerDb.outboxDao())
        assertTrue(restarted.all().none { it.id == item.id })
    }

    @Test
    fun cloudQuotaFailureIsParkedWithoutAnotherAttempt() = runBlocking {
        answers += 413
        c.messageOutbox.enqueue("conv-1", "big", isGroup = true)
        c.messageOutbox.flush(c.chatRepository)
        // After the 413 answer, the next flush must reach the server zero more times.
        val before = server.requestCount
        c.messageOutbox.flush(c.chatRepository)
        assertEquals(before, server.requestCount)
        assertTrue(MessageOutbox.isCloudQuotaSoftFail(c.messageOutbox.all().single().lastError))
    }
}
