/*
 * Leaves READ_CONTACTS ungranted, taps the hub's Allow contacts button and answers the recorded
 * request with a denial through the activity's result callback, then checks that the hub shows the
 * permission note, zero device contacts and no friend requests.
 */
package com.qualeno.messenger.social.contacts

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Without the contacts permission the hub explains why first; refused, it reads and matches nothing
 * and says the permission is needed.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsPermissionTest : ContactsTestBase() {
    /**
     * The base setup grants READ_CONTACTS only when this is true, so the hub opens without it.
     */
    override val contactsGranted = false

    @Test
    fun refusedPermissionMatchesNothing() = fromContacts {
        waitFor("Find friends on QualeNo")
        compose.onNodeWithText("Allow contacts").performClick()
        compose.waitForIdle()
        // Robolectric records the request instead of answering it, so the test delivers the denial
        // itself below.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("Contacts permission is required to find friends.")
        waitFor("0 on device")
        waitFor("No contacts on QualeNo yet.")
        assertTrue(requestsByAlice().isEmpty())
    }
}
