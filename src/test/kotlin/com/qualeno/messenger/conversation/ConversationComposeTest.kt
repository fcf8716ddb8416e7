/*
 * Exercises the chat's attach panel, more menu and message actions through the full app, checking
 * each send in the server state via sentByAlice. A ContactBook provider registered under the
 * contacts authority feeds the contact picker, and a GIF added to the server's gifLibrary feeds
 * the GIF search. The @Before step gives Carol a chat with Alice so that forwarding has a second
 * target. Tests wait on both the UI and the server, because a send reaches the server state only
 * some time after the tap.
 */
package com.qualeno.messenger.conversation

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.qualeno.messenger.stubs.StandInGif
import com.qualeno.messenger.stubs.StandInState
import com.qualeno.messenger.stubs.gifLibrary
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The chat's structured sends through the app's start: from the composer's attach panel Alice sends Bob
 * a poll (after once leaving out its second option), an event, a contact from the device's contact
 * book (none when she refuses the contacts permission), a sticker and a GIF found by search; from the
 * top bar's more menu she sets the disappearing timer; on Bob's message she reacts and forwards it.
 * (The app offers no poll voting: ChatRepository.votePoll has no caller and MessageDto no poll fields.)
 */
@RunWith(RobolectricTestRunner::class)
// A dialog window is measured at the preferred dialog width (320dp) first when the screen is wider, and a
// text field in it then asks for layout again every frame; on a 320dp wide screen it is measured once.
@Config(qualifiers = "w320dp-h2000dp-xxhdpi")
class ConversationComposeTest : ConversationTestBase() {
    private lateinit var carol: StandInState.User

    @Before
    fun carolHasAChatWithAlice() = runBlocking {
        carol = user("Carol")
        // Carol starts the chat with Alice's phone, so Alice has a second conversation to forward
        // into.
        chatOf(carol).startDirect(phone = alice.phone)
        // runBlocking returns its block's last value; ending with Unit keeps this @Before method's
        // return type Unit, since JUnit 4 needs it to be void.
        Unit
    }

    /**
     * Waits up to ten seconds for a first send; single() then fails if more than one message went
     * out.
     */
    private fun waitSent(): StandInState.Message {
        compose.waitUntil(10_000) { sentByAlice().isNotEmpty() }
        return sentByAlice().single()
    }

    @Test
    fun pollNeedsTwoOptionsThenIsSent() = openChatWithBob {
        attach("Poll")
        waitFor("New poll")
        type(hasSetTextAction() and hasText("Question"), "Lunch where?")
        type(hasSetTextAction() and hasText("Option A"), "Pizza")
        compose.onNodeWithText("Send").performClick()
        // With only one option the dialog refuses and stays open, and nothing may reach the
        // server.
        waitFor("Add a question and two options")
        assertTrue(sentByAlice().isEmpty())
        type(hasSetTextAction() and hasText("Option B"), "Sushi")
        compose.onNodeWithText("Send").performClick()
        val m = waitSent()
        assertEquals("poll" to "Lunch where?", m.type to m.body)
        // Options are numbered from "1" in the JSON payload; the match runs from the end of option
        // one through all of option two, so it checks their order as well.
        assertTrue(m.extra["payload"].toString().contains("\"text\":\"Pizza\"},{\"id\":\"2\",\"text\":\"Sushi\""))
        // The dialog title disappearing shows the sheet closed after the send.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("New poll").fetchSemanticsNodes().isEmpty() }
        waitFor("Lunch where?")
    }

    @Test
    fun eventTakesTheDraftAsTitleAndThePickedTime() = openChatWithBob {
        // The draft typed before opening Event becomes the event's title, as the body assertion
        // below checks.
        type(hasSetTextAction(), "Team dinner")
        attach("Event")
        waitFor("Next")
        compose.onNodeWithText("Next").performClick()
        waitFor("Pick a time")
        // Confirming without touching the picker sends its default time.
        compose.onNodeWithText("Confirm").performClick()
        val m = waitSent()
        assertEquals("event" to "Team dinner", m.type to m.body)
        val payload = m.extra["payload"].toString()
        // starts_at must be an ISO-8601 UTC time with the seconds fixed at 00 and a Z suffix.
        assertTrue(payload, Regex("\"starts_at\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:00Z\"").containsMatchIn(payload))
    }

    /** The device's contact book: one person with a phone number. */
    class ContactBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query gets a cursor with exactly the columns asked for. Only paths ending in
         * "phones" get a row, so any other contact query sees an empty book. In that row the
         * column data1 holds the number and every other column holds the name.
         */
        override fun query(uri: Uri, projection: Array<String>?, sel: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection!!).apply {
                if (uri.path!!.endsWith("phones")) addRow(projection.map { if (it == "data1") "+1 (555) 010-2030" else "Dana Lopez" })
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
    }

    @Test
    fun contactFromTheDeviceIsShared() {
        // Registering under "com.android.contacts" routes this test's contact queries to
        // ContactBook.
        Robolectric.buildContentProvider(ContactBook::class.java).create("com.android.contacts")
        // Granting up front skips the permission request that contactsRefusedSendsNothing answers
        // instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        openChatWithBob {
            attach("Contact")
            waitFor("Dana Lopez")
            compose.onNodeWithText("Dana Lopez").performClick()
            val m = waitSent()
            assertEquals("contact" to "Dana Lopez", m.type to m.body)
            // The book's "+1 (555) 010-2030" is sent as "+15550102030", with the spaces, brackets
            // and dash dropped.
            assertTrue(m.extra["payload"].toString().contains("\"phone\":\"+15550102030\""))
            waitFor("Dana Lopez")
        }
    }

    @Test
    fun contactsRefusedSendsNothing() = openChatWithBob {
        attach("Contact")
        // The system asks for the contacts permission; the user refuses.
        val asked = shadowOf(activity).lastRequestedPermission
        // Nothing was granted in this test, so tapping Contact makes the activity request
        // READ_CONTACTS alone; the next line answers that request with DENIED.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("Contacts permission needed")
        // The refusal shows a message and no contact is sent.
        assertTrue(sentByAlice().isEmpty())
    }

    @Test
    fun stickerFromTheTray() = openChatWithBob {
        attach("Stickers")
        waitFor("🔥")
        compose.onNodeWithText("🔥").performClick()
        val m = waitSent()
        assertEquals("sticker" to "🔥", m.type to m.body)
    }

    @Test
    fun gifFoundBySearchIsSent() {
        // Each pair of hex digits becomes one byte; the length of this array is checked against
        // the payload's size below.
        val gif = "47494638396101000100800000000000ffffff21f90401000000002c00000000010001000002024401003b"
            .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // Added under the state's lock before the chat opens, so the search can find it. Its
        // title, "Happy wave", is what the result shows as its content description.
        synchronized(server.state) { server.state.gifLibrary() += StandInGif("wave", "Happy wave", gif) }
        openChatWithBob {
            attach("Stickers")
            waitFor("Search GIFs")
            compose.onNodeWithText("Search GIFs").performClick()
            // The result is matched by content description, since it shows as an image, not as
            // text.
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Happy wave").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Happy wave").performClick()
            val m = waitSent()
            assertEquals("image", m.type)
            // The payload records mime image/gif and a size equal to gif.size, so the bytes sent
            // have the library entry's length.
            assertTrue(m.extra["payload"].toString().contains("\"mime\":\"image/gif\",\"size\":${gif.size}"))
        }
    }

    @Test
    fun disappearingTimerFromTheMoreMenu() = openChatWithBob {
        // onFirst takes the top bar's More button, because another More button sits lower in the
        // tree.
        compose.onAllNodesWithContentDescription("More").onFirst().performClick()
        waitFor("Disappearing messages")
        compose.onNodeWithText("Disappearing messages").performClick()
        waitFor("24 hours")
        compose.onNodeWithText("24 hours").performClick()
        // The choices sheet closing marks the pick as made before the server state is read.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("24 hours").fetchSemanticsNodes().isEmpty() }
        val conv = synchronized(server.state) { server.state.conversations.single { it.uuid == directUuid } }
        // 24 hours is stored as 86_400 seconds (24 × 3600) under disappearing_timer_seconds in the
        // conversation's extra map.
        assertEquals(86_400, conv.extra["disappearing_timer_seconds"])
    }

    @Test
    fun reactToAndForwardBobsMessage() = openChatWithBob {
        actionsOn("Hi Alice")
        compose.onNodeWithText("React").performClick()
        waitFor("👍")
        compose.onNodeWithText("👍").performClick()
        val hi = synchronized(server.state) { server.state.messages.single { it.body == "Hi Alice" && it.conversationUuid == directUuid } }
        // Reactions are a map from user id to emoji, read under the same lock as the other state
        // reads.
        compose.waitUntil(10_000) { synchronized(server.state) { hi.extra["reactions"] == mapOf(alice.id to "👍") } }
        waitFor("👍")

        actionsOn("Hi Alice")
        compose.onNodeWithText("Forward").performClick()
        waitFor("Carol")
        compose.onNodeWithText("Carol").performClick()
        // "✓ Carol" shows that she is selected; the second Forward tap sends to that selection.
        waitFor("✓ Carol")
        compose.onNodeWithText("Forward").performClick()
        // Carol belongs to one conversation only, the one from the @Before step, so single() finds
        // it.
        val carolChat = synchronized(server.state) { server.state.conversations.single { carol.id in it.memberIds } }
        compose.waitUntil(10_000) { sentByAlice(carolChat.uuid).isNotEmpty() }
        val copy = sentByAlice(carolChat.uuid).single()
        // The copy keeps Bob's text as its body and carries forwarded = true in extra.
        assertEquals("Hi Alice" to true, copy.body to copy.extra["forwarded"])
    }
}
