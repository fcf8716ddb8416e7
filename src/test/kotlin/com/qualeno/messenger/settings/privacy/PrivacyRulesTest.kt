package com.qualeno.messenger.settings.privacy

import com.qualeno.messenger.stubs.blockUser
import com.qualeno.messenger.stubs.blockedBy
import com.qualeno.messenger.stubs.privacyBlocks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the privacy jobs rest on: an unblock the server refuses (the block was lifted
 * elsewhere meanwhile) shows its message and leaves the list to the next reload; appear offline
 * is saved only after its confirmation, and the stored preference follows the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class PrivacyRulesTest : PrivacySettingsTestBase() {
    @Test
    fun aRefusedUnblockShowsTheErrorAndTheRefreshReloads() {
        val bob = user("Bob")
        synchronized(server.state) { server.state.blockUser(alice, bob) }
        fromPrivacySettings {
            openRow("Blocked contacts", "Search blocked")
            waitFor("Blocked (1)")
            // Lifted on another device meanwhile.
            synchronized(server.state) { server.state.privacyBlocks().blocks.clear() }
            tap("Unblock")
            waitFor("Unblock Bob?")
            tapInDialog("Unblock")
            waitFor("This user is not blocked.", substring = true)
            tap("Dismiss")
            waitGone("This user is not blocked.")
            tap(androidx.compose.ui.test.hasContentDescription("Refresh"))
            waitFor("No blocked contacts")
            assertTrue(synchronized(server.state) { server.state.blockedBy(alice).isEmpty() })
        }
    }

    @Test
    fun appearOfflineIsSavedAfterItsConfirmation() {
        fromPrivacySettings {
            tap("Appear offline")
            waitFor("Appear offline?")
            assertEquals(false, privacy()["appear_offline"])
            tapInDialog("Appear offline")
            waitServer { privacy()["appear_offline"] == true }
            waitNoDialog()
            compose.waitUntil(10_000) { app.container.settingsPrefs.hideOnlineStatus }
        }
    }
}
