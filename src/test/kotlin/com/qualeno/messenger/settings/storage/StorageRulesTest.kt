package com.qualeno.messenger.settings.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the storage jobs rest on: a cloud pack bought from Storage and data with an empty wallet
 * is refused by the server and grants nothing; "Reset media and network settings" puts every
 * media preference back to its default.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class StorageRulesTest : StorageTestBase() {

    @Test
    fun cloudPackRefusedWithoutMoney() = fromStorageSettings {
        waitFor("0 B of 5.00 GB used · 5.00 GB left")
        tap("Buy more cloud storage")
        waitFor("Buy 200 GB — USD 4.99")
        tap("Buy 200 GB — USD 4.99")
        waitFor("Insufficient wallet balance. Top up your wallet first.")
        assertEquals(0L, purchased())
        assertEquals(0.0, wallet(), 0.0)
        // The dialog stays open for another choice; the quota is unchanged.
        tap("Close")
        waitGone("Buy 200 GB — USD 4.99")
        waitFor("0 B of 5.00 GB used · 5.00 GB left")
    }

    @Test
    fun resetPutsMediaDefaultsBack() {
        val prefs = app.container.settingsPrefs
        prefs.autoDlMobile = "No media"
        prefs.autoDlWifi = "Photos"
        prefs.lessDataForCalls = true
        fromStorageSettings {
            waitFor("No media")
            tap("Reset media and network settings")
            waitFor("Reset media and network settings?")
            tap("Reset")
            waitGone("Reset media and network settings?")
            assertEquals("Photos", prefs.autoDlMobile)
            assertEquals("All media", prefs.autoDlWifi)
            assertFalse(prefs.lessDataForCalls)
            waitFor("All media")
        }
    }
}
