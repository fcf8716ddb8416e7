package com.qualeno.messenger.settings.storage

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import com.qualeno.messenger.data.MediaAutoDownload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me tab → Settings → Storage and data. Alice picks what downloads
 * on mobile data (two more kinds) and on Wi‑Fi (after clearing everything by mistake), keeps media
 * 30 days, turns on less data for calls; the screen shows the realtime status and the cloud quota
 * from the server, and its links open Manage storage and Calls & video.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class StorageSettingsJobTest : StorageTestBase() {

    @Test
    fun autoDownloadRetentionCallsAndLinks() = fromStorageSettings {
        val prefs = app.container.settingsPrefs
        // The cloud line comes from GET storage/cloud: nothing sent yet, the 5 GB free tier.
        waitFor("0 B of 5.00 GB used · 5.00 GB left")
        assertTrue(shown("Realtime", substring = true))

        // Mobile data: Photos (the default) plus Videos and Documents.
        tap("When using mobile data")
        waitFor("Select all")
        tap("Videos")
        tap("Documents")
        tap("Save")
        waitGone("Select all")
        assertEquals("Photos,Videos,Documents", prefs.autoDlMobile)
        waitFor("Photos, Videos, Documents")

        // Wi‑Fi: Clear empties the choice (the dialog says nothing will download), then Audio only.
        tap("When connected on Wi‑Fi")
        waitFor("Select all")
        tap("Clear")
        waitFor(MediaAutoDownload.emptySelectionHint())
        tap("Audio")
        waitGone(MediaAutoDownload.emptySelectionHint())
        tap("Save")
        waitGone("Select all")
        assertEquals("Audio", prefs.autoDlWifi)

        // Keep media 30 days.
        tap("Keep media")
        waitFor("Cancel")
        tap(button(com.qualeno.messenger.data.MediaRetentionPolicy.label(30)))
        waitGone("Cancel")
        assertEquals(30, prefs.mediaRetentionDays)

        // Less data for calls.
        tap(hasText("Use less data for calls"))
        compose.waitUntil(10_000) { prefs.lessDataForCalls }

        // The links: Manage storage, back, then Calls & video.
        tap("Manage storage")
        waitFor("Refresh numbers")
        waitGone("Media auto-download")
        tap(hasContentDescription("Back") and hasClickAction())
        waitFor("Media auto-download")
        tap("Calls and video")
        waitFor("Calls & video")
    }
}
