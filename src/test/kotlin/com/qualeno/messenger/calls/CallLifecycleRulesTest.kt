package com.qualeno.messenger.calls

import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.ApiClient
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/**
 * The call rules the call jobs rest on, through the app's CallRepository against the stand-in: only
 * the callee answers, a caller has one ringing call at a time (end-own-ringing clears it), signals
 * reach the other side in order, and a decline from the notification ends the ringing.
 */
@RunWith(RobolectricTestRunner::class)
class CallLifecycleRulesTest : SignedInTestBase() {

    private fun callsOf(user: StandInState.User): CallRepository {
        val token = synchronized(server.state) { server.state.issueToken(user) }
        return CallRepository(ApiClient.create(server.baseUrl) { token })
    }

    private fun httpCode(block: suspend () -> Unit): Int? = runBlocking {
        try {
            block()
            null
        } catch (e: HttpException) {
            e.code()
        }
    }

    @Test
    fun answerSignalAndEnd() = runBlocking {
        val bob = user("Bob")
        val conv = chatOf(bob).startDirect(phone = alice.phone).uuid
        val bobCalls = callsOf(bob)
        val aliceCalls = app.container.callRepository

        val call = bobCalls.start(conv, "video", alice.id)
        assertEquals("ringing", call.status)
        assertEquals(listOf(call.uuid), aliceCalls.ringing().map { it.uuid })
        // The caller cannot answer their own call, nor start a second one while it rings.
        assertEquals(403, httpCode { bobCalls.accept(call.uuid!!) })
        assertEquals(409, httpCode { bobCalls.start(conv, "audio", alice.id) })

        assertEquals("accepted", aliceCalls.accept(call.uuid!!).status)
        bobCalls.signal(call.uuid!!, "offer", mapOf("sdp" to "v=0 offer"))
        bobCalls.signal(call.uuid!!, "ice", mapOf("candidate" to "c1"))
        val signals = aliceCalls.pollSignals(call.uuid!!, 0L).signals
        assertEquals(listOf("offer", "ice"), signals.map { it.type })
        assertTrue(signals[0].id!! < signals[1].id!!)
        assertEquals(listOf("ice"), aliceCalls.pollSignals(call.uuid!!, signals[0].id!!).signals.map { it.type })
        // The sender does not get its own signals back.
        assertEquals(0, bobCalls.pollSignals(call.uuid!!, 0L).signals.size)

        assertEquals("ended", aliceCalls.end(call.uuid!!)?.status)
        assertEquals(409, httpCode { bobCalls.signal(call.uuid!!, "ice", mapOf("candidate" to "late")) })
    }

    @Test
    fun endOwnRingingLetsTheCallerRetry() = runBlocking {
        val bob = user("Bob")
        val conv = chatOf(bob).startDirect(phone = alice.phone).uuid
        val bobCalls = callsOf(bob)
        val stale = bobCalls.start(conv, "audio", alice.id)
        bobCalls.endOwnRingingCalls()
        assertEquals("missed", bobCalls.get(stale.uuid!!).status)
        val retry = bobCalls.start(conv, "audio", alice.id)
        assertEquals("rejected", app.container.callRepository.reject(retry.uuid!!).status)
        assertEquals(emptyList<String>(), app.container.callRepository.ringing().map { it.uuid })
    }
}
