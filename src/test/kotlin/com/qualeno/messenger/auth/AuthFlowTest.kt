package com.qualeno.messenger.auth

import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in and registration through the app's AuthRepository against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    private lateinit var server: StandInServer
    private lateinit var auth: AuthRepository

    @Before
    fun setUp() {
        server = StandInServer().start()
        auth = AppContainer(ApplicationProvider.getApplicationContext()).authRepository
    }

    @After
    fun tearDown() = server.close()

    /** The message of the exception that [block] ends with. */
    private fun refusal(block: suspend () -> Unit): String {
        // runBlocking sits inside runCatching so the suspended block's exception is caught here.
        // The non-local return leaves refusal with the message, or an empty string when it is
        // null.
        runCatching { runBlocking { block() } }.onFailure { return it.message.orEmpty() }
        // Reached only when the block returned normally.
        fail("expected a refusal")
        return ""
    }

    @Test
    fun registerVerifySignOutAndSignInWithPassword(): Unit = runBlocking {
        val sent = auth.register("ana@example.org", "s3cret-pass", name = "Ana")
        assertEquals("email", sent.channel)
        assertFalse(sent.emailVerified)
        val code = server.state.lastCode("ana@example.org")!!

        val user = auth.verifyOtp("ana@example.org", code, "register")
        assertTrue(auth.isLoggedIn())
        assertEquals("Ana", user.name)
        assertEquals(true, user.hasPassword)

        auth.logout()
        assertFalse(auth.isLoggedIn())

        val again = auth.login("ana@example.org", "s3cret-pass")
        assertTrue(auth.isLoggedIn())
        assertEquals(user.id, again.id)
    }

    @Test
    fun wrongCodeAndEmptyPasswordAreRefused() {
        runBlocking { auth.register("bo@example.org", "s3cret-pass") }
        val code = server.state.lastCode("bo@example.org")!!
        // Adding one modulo 1,000,000 and padding to six digits gives a different six-digit code.
        // For example, "999999" becomes "000000" and "000123" becomes "000124".
        val wrong = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

        assertEquals("Invalid or expired code.", refusal { auth.verifyOtp("bo@example.org", wrong, "register") })
        assertFalse(auth.isLoggedIn())

        // The right code is still accepted after the wrong one. Signing out makes both logins
        // below start signed out.
        runBlocking { auth.verifyOtp("bo@example.org", code, "register"); auth.logout() }
        assertEquals("The password field is required.", refusal { auth.login("bo@example.org", "") })
        assertEquals("These credentials do not match our records.", refusal { auth.login("bo@example.org", "wrong-pass") })
        assertFalse(auth.isLoggedIn())
    }
}
