package com.qualeno.messenger.start

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.JUnitCore

/** The README's start, signed in, runs through to the home shell on an online device. */
class RunAppTest {
    @Test
    fun signedInStartShowsHomeOnline() {
        System.setProperty("start.signedIn", "true")
        val result = try {
            JUnitCore.runClasses(AppSession::class.java)
        } finally {
            System.clearProperty("start.signedIn")
        }
        assertTrue(result.failures.joinToString { it.trace }, result.wasSuccessful())
    }
}
