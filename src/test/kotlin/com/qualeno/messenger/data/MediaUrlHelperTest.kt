/*
 * Checks MediaUrlHelper.absolute against the API base read from the system property
 * "messenger.api.base": relative paths gain the base's origin, while content URIs and foreign
 * hosts stay. Blank input gives null, and localhost URLs move to the API host.
 */
package com.qualeno.messenger.data

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The URL rules that every image, voice note and video load rests on. */
class MediaUrlHelperTest {
    @After
    fun tearDown() {
        // Cleared so one test's base never leaks into another test in the same JVM.
        System.clearProperty("messenger.api.base")
    }

    @Test
    fun relativePathsGetTheApiOriginAndLocalUrisStay() {
        System.setProperty("messenger.api.base", "https://api.test.example/api/v1/messenger/")
        // Only scheme and host survive from the base; "/api/v1/messenger/" is dropped, with or
        // without a leading slash on the path.
        assertEquals("https://api.test.example/storage/a.jpg", MediaUrlHelper.absolute("/storage/a.jpg"))
        assertEquals("https://api.test.example/storage/b.jpg", MediaUrlHelper.absolute("storage/b.jpg"))
        assertEquals("content://media/1", MediaUrlHelper.absolute("content://media/1"))
        assertNull(MediaUrlHelper.absolute("  "))
    }

    @Test
    fun devHostsAreRewrittenToTheApiHostButOtherHostsStay() {
        // The port 8443 is kept in the result, replacing the dev URL's http and 8000.
        System.setProperty("messenger.api.base", "https://api.test.example:8443/api/v1/messenger/")
        assertEquals(
            "https://api.test.example:8443/storage/c.jpg",
            MediaUrlHelper.absolute("http://localhost:8000/storage/c.jpg"),
        )
        assertEquals("https://cdn.other.example/x.png", MediaUrlHelper.absolute("https://cdn.other.example/x.png"))
    }
}
