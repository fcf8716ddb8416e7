/*
 * Checks AuthRepository's profile and session calls against a StandInServer started for each test.
 * Before each test, one user, Ana, is added to the server state and a token issued for her is put
 * in a fresh AppContainer's token store. Every change to the server state is made under
 * synchronized(state), and every test runs its suspend calls inside runBlocking.
 */
package com.qualeno.messenger.account

import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.stubs.StandInServer
import com.qualeno.messenger.stubs.StandInState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A signed-in user's profile: updated through AuthRepository and read back through `me`. */
@RunWith(RobolectricTestRunner::class)
class AccountProfileTest {
    private lateinit var server: StandInServer
    private lateinit var app: AppContainer

    @Before
    fun setUp() {
        // Started in setUp and closed in tearDown, so each test gets its own server.
        server = StandInServer().start()
        app = AppContainer(ApplicationProvider.getApplicationContext())
        val state = server.state
        val user = StandInState.User(state.nextId(), "ana@example.test", "+15550100", "Ana", "secret-1")
        synchronized(state) { state.users += user }
        app.tokenStore.token = synchronized(state) { state.issueToken(user) }
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun profileUpdateIsStoredAndReadBack() = runBlocking {
        // The name has spaces at both ends and is expected back trimmed as "Ana Lima".
        app.authRepository.updateProfile(name = "  Ana Lima ", about = "Out hiking")

        val me = app.authRepository.me()
        assertEquals("Ana Lima", me.name)
        assertEquals("Out hiking", me.about)
        // The cached hints must follow the update too, not only the server's answer.
        assertEquals("Ana Lima", app.authRepository.cachedMeHints().displayName)
    }

    @Test
    fun phoneOfAnotherAccountIsRefused() = runBlocking {
        val state = server.state
        // Ben holds +15550101, so Ana asking for it must fail.
        synchronized(state) { state.users += StandInState.User(state.nextId(), "ben@example.test", "+15550101", "Ben", "secret-2") }

        val error = runCatching { app.authRepository.updateProfileFields(phone = "+15550101") }.exceptionOrNull()

        // The refusal comes back as an exception carrying the server's message, and Ana's phone
        // stays "+15550100".
        assertEquals("The phone has already been taken.", error?.message)
        assertEquals("+15550100", app.authRepository.me().phone)
    }

    @Test
    fun revokedTokenEndsTheSession() = runBlocking {
        // Clearing every token makes Ana's stored token unknown to the server; validateSession
        // then returns false and the token store is emptied.
        synchronized(server.state) { server.state.tokens.clear() }

        assertFalse(app.authRepository.validateSession())
        assertNull(app.tokenStore.token)
    }
}
