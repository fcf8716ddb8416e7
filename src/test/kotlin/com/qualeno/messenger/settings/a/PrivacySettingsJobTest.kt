package com.qualeno.messenger.settings.a

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import com.qualeno.messenger.stubs.addFriendship
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 77 through the app's start: Me tab → Settings → Privacy. Alice hides her last seen from
 * everyone, shows her photo to contacts only, then hides her last seen from two contacts (Bob and
 * Carol) through the exceptions list, sets a default disappearing timer and turns read receipts
 * off; each choice lands on the stand-in (PATCH me/privacy) and on the screen. Appear offline asks
 * first: cancelling saves nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class PrivacySettingsJobTest : SettingsATestBase() {
    @Test
    fun setsWhoSeesWhatTheTimerAndReadReceipts() {
        val bob = user("Bob")
        val carol = user("Carol")
        server.state.addFriendship(alice, bob)
        server.state.addFriendship(carol, alice)
        fromPrivacySettings {
            openDialog("Last seen and online")
            tapInDialog("Nobody")
            waitServer { privacy()["last_seen_audience"] == "nobody" }
            waitNoDialog()
            waitFor("Nobody")

            openDialog("Profile photo")
            tapInDialog("My contacts")
            waitServer { privacy()["profile_photo_audience"] == "contacts" }
            waitNoDialog()

            openDialog("Last seen exceptions")
            waitFor("Hide last seen from")
            waitFor("Carol")
            tapInDialog("Bob")
            tapInDialog("Carol")
            tapInDialog("Save")
            waitServer { (privacy()["last_seen_except"] as? List<*>)?.size == 2 }
            waitNoDialog()
            waitFor("2 hidden")
            assertEquals("contacts_except", privacy()["last_seen_audience"])
            assertEquals(listOf(bob.id, carol.id).sorted(), (privacy()["last_seen_except"] as List<*>).map { (it as Number).toLong() })

            openDialog("Default message timer")
            tapInDialog("7 days")
            waitServer { privacy()["default_disappearing_seconds"] == 604_800L }
            waitNoDialog()
            waitFor("7 days")

            // A slip: Appear offline asks first, and Cancel leaves it off.
            openDialog("Appear offline")
            waitFor("Appear offline?")
            tapInDialog("Cancel")
            waitNoDialog()
            assertEquals(false, privacy()["appear_offline"])

            // Read receipts: the switch asks before turning them off.
            compose.waitUntil(10_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
            waitFor("Turn off read receipts?")
            tapInDialog("Turn off")
            waitServer { privacy()["read_receipts"] == false }
            waitNoDialog()
            // The stored pref changes once the app has the server's answer.
            compose.waitUntil(10_000) { !app.container.settingsPrefs.readReceipts }
        }
    }
}
