package com.qualeno.messenger.social.contacts

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.StandInFriendship
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.friendArea
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the contacts tests share: Alice signed in with Bob and Carol registered on the stand-in, and
 * a device contact book holding Bob's and Carol's numbers (written as people type them) and Zed's,
 * who is not on QualeNo. The Contacts hub is opened from the chat list's menu.
 */
abstract class ContactsTestBase : SignedInTestBase() {
    protected lateinit var bob: StandInState.User
    protected lateinit var carol: StandInState.User
    protected lateinit var activity: MainActivity

    /** Whether the contacts permission was granted before the hub opens. */
    protected open val contactsGranted = true

    @Before
    fun withDeviceContacts() {
        bob = user("Bob")
        carol = user("Carol")
        deviceBook = listOf(
            "Bob B." to spaced(bob.phone!!),
            "Carol C." to spaced(carol.phone!!),
            "Zed" to "+1 (555) 999-0000",
        )
        Robolectric.buildContentProvider(ContactBook::class.java).create("com.android.contacts")
        if (contactsGranted) shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    /** "+15551003" as a phone book shows it: "+1 555 1003". */
    private fun spaced(phone: String) = phone.substring(0, 2) + " " + phone.substring(2, 5) + " " + phone.substring(5)

    /** Starts the app, opens the chat list's menu and its Contacts item, then runs [body]. */
    protected fun fromContacts(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        scenario.onActivity { activity = it }
        val menu = hasContentDescription("Menu") and hasClickAction() and isEnabled()
        val item = hasText("Contacts") and hasClickAction()
        // A tap while home is still settling may be undone: tapped again until the hub shows.
        compose.waitUntil(15_000) {
            if (compose.onAllNodesWithText("Add all discoverable contacts").fetchSemanticsNodes().isEmpty()) {
                if (compose.onAllNodes(item).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(item)[0].performClick()
                } else if (compose.onAllNodes(menu).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(menu)[0].performClick()
                }
                compose.waitForIdle()
            }
            compose.onAllNodesWithText("Add all discoverable contacts").fetchSemanticsNodes().isNotEmpty()
        }
        body()
    }

    /** Alice's friend requests on the stand-in. */
    protected fun requestsByAlice(): List<StandInFriendship> = synchronized(server.state) {
        server.state.friendArea.friendships.filter { it.requesterId == alice.id }
    }

    /** The device's contact book: the phones of [deviceBook]; no emails. */
    class ContactBook : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, sel: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection!!).apply {
                if (uri.path!!.endsWith("phones")) {
                    deviceBook.forEach { (name, phone) -> addRow(projection.map { if (it == "data1") phone else name }) }
                }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
    }

    companion object {
        /** (name, number) rows of the device's contact book. */
        var deviceBook: List<Pair<String, String>> = emptyList()
    }
}
