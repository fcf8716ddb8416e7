package com.qualeno.messenger.toolsmedia.tvbox

import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV box: live channels back and forth, My list, and a setting that stays. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class TvBoxJobTest : TvBoxTestBase() {
    @Test
    fun watchChannelsKeepMoviesInMyListAndChangeASetting() = fromTvBox {
        // A featured channel plays: its name and its source line show in the player.
        tap("World News 1")
        waitFor("Public news · France 24 EN")
        tapIcon("Next channel")
        waitFor("Public news · DW English")
        tapIcon("Next channel")
        waitFor("Open toon · CC · BBB HLS / MP4")
        tapIcon("Previous channel")
        waitFor("Public news · DW English")
        // Before the row's first channel comes its last: the cricket desk, a board without a stream.
        tapIcon("Previous channel")
        tapIcon("Previous channel")
        waitFor("Cricket news board · not live match / IPL")

        // Two movies into My list; the For You tab shows them.
        openMovie("Sintel Trailer")
        tap("My List")
        waitFor("In My List")
        tapIcon("Back")
        openMovie("Tears of Steel")
        tap("My List")
        waitFor("In My List")
        // Played, it moves to the player on the box's main screen.
        tap("Play")
        waitFor("For You")
        waitFor("Blender open movie · CC · not Hotstar")
        tap("For You")
        compose.waitUntil(10_000) { shown("Sintel Trailer") && shown("Tears of Steel") }
        assertEquals(setOf("GL-MOV-SINTEL", "GL-MOV-TOS"), prefs.myListIds())

        // Offline downloads turned off in the settings stay off.
        tapIcon("Settings")
        tap(hasText("Offline downloads"))
        compose.waitUntil(10_000) { !prefs.offlineEnabled() }
        tapIcon("Back")
        waitFor("For You")
        assertFalse(prefs.offlineEnabled())
    }
}
