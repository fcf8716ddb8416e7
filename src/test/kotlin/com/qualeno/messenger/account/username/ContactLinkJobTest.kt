package com.qualeno.messenger.account.username

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Through the app's start: the app opened on Bob's profile contact link
 * (`linkapp://p/<uuid>`, as a tap on it outside the app does) resolves him and opens a direct chat.
 */
@RunWith(RobolectricTestRunner::class)
class ContactLinkJobTest : UsernameTestBase() {
    @Test
    fun bobsContactLinkOpensChatWithBob() = fromLink(contactLinkOf(bob)) {
        waitForChat()
        waitFor("@bob")
        waitServer { directWith(bob) != null }
        assertNotNull(directWith(bob))
    }
}
