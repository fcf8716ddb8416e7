package com.qualeno.messenger.settings.privacy

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.stubs.addFriendship
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowSystemClock

/**
 * Through the app's start: Me tab → Settings → Privacy. Alice hides her last seen from
 * everyone, shows her photo to contacts only, then hides her last seen from two contacts (Bob and
 * Carol) through the exceptions list, sets a default disappearing timer and turns read receipts
 * off; each choice lands on the stand-in (PATCH me/privacy) and on the screen. Appear offline asks
 * first: cancelling saves nothing. The app lock: Alice sets the auto-lock time and switches the app lock on
 * (the device confirms); the next start opens home, and the start after 6 minutes away shows the lock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class PrivacySettingsJobTest : PrivacySettingsTestBase() {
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

    @Test
    fun appLockSwitchedOnLocksTheNextStart() {
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val appLockSwitch = isToggleable() and hasParent(hasText("App lock"))
        fromPrivacySettings {
            openDialog("Auto-lock")
            tapInDialog("After 5 minutes")
            waitNoDialog()
            waitFor("After 5 minutes")

            tap(appLockSwitch)
            // The system prompt asks for the device's biometric or PIN; it confirms.
            compose.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            compose.waitUntil(10_000) { compose.onAllNodes(appLockSwitch and isOn()).fetchSemanticsNodes().isNotEmpty() }
        }
        // Switching it on was a confirmation: back within 5 minutes, home opens.
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Chat"); waitGone("QualeNo is locked") }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("QualeNo is locked")
            waitFor("QualeNo locks after 5 minutes away. Unlock with biometric or device PIN / pattern.")
            waitGone("Chat")
        }
    }
}
