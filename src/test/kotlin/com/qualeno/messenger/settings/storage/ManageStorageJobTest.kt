package com.qualeno.messenger.settings.storage

import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Storage and data → Manage storage shows the device's media by
 * kind; Alice clears the photos (the videos stay), then everything that is left.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ManageStorageJobTest : StorageTestBase() {

    @Test
    fun clearsOneKindThenAll() {
        val photo1 = mediaFile("Photos/beach.jpg", 3 * 1024)
        val photo2 = mediaFile("Photos/cake.png", 1024)
        val video = mediaFile("Videos/clip.mp4", 6 * 1024)
        val doc = mediaFile("Documents/menu.pdf", 2 * 1024)
        fromStorageSettings {
            tap("Manage storage")
            waitFor("Refresh numbers")
            waitFor("4.0 KB")
            waitFor("6.0 KB")

            // Photos: the dialog quotes the size; Clear removes the two photos only.
            compose.waitUntil(10_000) { shown("Clear photos?") || clickPhotosClear() }
            waitFor("Clear photos?")
            waitFor("~4.0 KB", substring = true)
            tap(button("Clear") and isInDialog())
            waitFor("Freed 4.0 KB")
            assertFalse(photo1.exists() || photo2.exists())
            assertTrue(video.exists() && doc.exists())

            // Clear all cached media: the rest goes.
            tap("Clear all cached media")
            waitFor("Clear all cached media?")
            tap(button("Clear") and isInDialog())
            compose.waitUntil(10_000) { !video.exists() && !doc.exists() }
            waitGone("Freed 4.0 KB")
            waitFor("Freed", substring = true)
            assertFalse(photo1.exists() || video.exists() || doc.exists())
        }
    }

    /** The Photos row's own Clear button (the first enabled "Clear" on the screen). */
    private fun clickPhotosClear(): Boolean {
        val clears = compose.onAllNodes(button("Clear") and androidx.compose.ui.test.isEnabled()).fetchSemanticsNodes()
        if (clears.isEmpty()) return false
        compose.onAllNodes(button("Clear") and androidx.compose.ui.test.isEnabled())[0]
            .performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        compose.waitForIdle()
        return shown("Clear photos?")
    }

    private fun isInDialog() = androidx.compose.ui.test.hasAnyAncestor(androidx.compose.ui.test.isDialog())
}
