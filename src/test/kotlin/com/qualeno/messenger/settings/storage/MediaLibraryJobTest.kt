package com.qualeno.messenger.settings.storage

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Storage and data → QualeNo cloud → Media library lists the media
 * kept on the phone (a received document beside the private photos and video), newest first; the
 * kind chips narrow it, and a kind with nothing shows the empty note.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class MediaLibraryJobTest : StorageTestBase() {

    @Test
    fun listsAndFiltersTheLibrary() {
        mediaFile("Photos/beach.jpg", 3 * 1024)
        mediaFile("Videos/clip.mp4", 5 * 1024)
        File(app.filesDir, "messenger_cache/received_media/menu.pdf").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        fromStorageSettings {
            tap("QualeNo cloud")
            waitFor("Add storage")
            tap("Media library")
            waitFor("3 files · 9.0 KB")
            assertTrue(shown("beach.jpg") && shown("clip.mp4") && shown("menu.pdf"))
            waitFor("Chat cache · received", substring = true)

            tap("Photos")
            waitFor("1 files · 3.0 KB")
            waitGone("clip.mp4")
            assertTrue(shown("beach.jpg"))

            tap("Documents")
            waitFor("menu.pdf")
            waitGone("beach.jpg")

            // Nothing of this kind on the phone.
            tap("Audio")
            waitFor("No media on this phone yet", substring = true)

            tap("All")
            waitFor("3 files · 9.0 KB")
        }
    }
}
