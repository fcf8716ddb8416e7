/*
 * Launches MainActivity against one StandInServer shared by the class and asserts on its Compose
 * semantics. Each test signs a distinct user up and verifies it through the app's AuthRepository
 * before it launches. Launches use an explicit intent, optionally with a data URI or a call_uuid
 * extra, or a VIEW link that must resolve to MainActivity through the manifest. App-lock tests set
 * the lock preference and Robolectric's biometric shadow before launch, then inspect or answer the
 * system prompt. StartBootFailureTest sets a broken API base before the application boots and
 * checks the recovery screen and its restart.
 */
package com.qualeno.messenger.start

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.UiDispatcherFlush
import com.qualeno.messenger.call.IncomingCallInbox
import com.qualeno.messenger.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * The start through MainActivity → MessengerNav → HomeShell against the stand-in backend:
 * app lock, home shell tabs, apps dashboard with its photo gallery, hub deep
 * links (resolved through the manifest as Android does), khata.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartJobsTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            server = StandInServer().start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = server.close()
    }

    /**
     * Int.MIN_VALUE puts this rule outside every other rule of the class.
     */
    @get:Rule(order = Int.MIN_VALUE)
    val uiDispatcherFlush = UiDispatcherFlush()

    /**
     * An empty compose rule starts no activity of its own. It attaches to whatever
     * ActivityScenario launches.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<MessengerApp>()

    /** Registers and verifies [email] through the app's AuthRepository; the day-one guide is done. */
    private fun signIn(email: String) = runBlocking {
        val auth = app.container.authRepository
        auth.register(email, "start-pass-1", name = "Start User")
        auth.verifyOtp(email, server.state.lastCode(email)!!, "register")
        app.container.settingsPrefs.day1GuideDone = true
    }

    /**
     * An explicit intent, so no intent-filter resolution takes place. A null argument leaves the
     * data or the extra unset.
     */
    private fun launch(data: String? = null, callUuid: String? = null): ActivityScenario<MainActivity> {
        val intent = Intent(app, MainActivity::class.java)
        data?.let { intent.data = Uri.parse(it) }
        callUuid?.let { intent.putExtra("call_uuid", it) }
        return ActivityScenario.launch(intent)
    }

    /**
     * Opens [link] as a tap on it in another app does: Android finds the activity through the
     * manifest's intent filters (MainActivity alone), then starts it.
     */
    private fun open(link: String): ActivityScenario<MainActivity> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // MATCH_DEFAULT_ONLY returns only activities whose filters also declare the DEFAULT
        // category. The assertion requires exactly one match, MainActivity.
        val found = app.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals(listOf(MainActivity::class.java.name), found.map { it.activityInfo.name })
        return ActivityScenario.launch(intent)
    }

    private fun waitForText(text: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** A bottom-bar item (the tiles of the Apps grid also say "Rooms", but are not selectable). */
    private fun barItem(label: String): SemanticsNodeInteraction = rule.onNode(hasText(label) and isSelectable())

    private fun waitSelected(label: String) = rule.waitUntil(timeoutMillis = 10_000) {
        // assertIsSelected throws until the item is selected, and runCatching turns each attempt
        // into a boolean that waitUntil can poll.
        runCatching { barItem(label).assertIsSelected() }.isSuccess
    }

    @Test
    fun appLockAsksWithTheSystemPromptBeforeHome() {
        signIn("lock@example.com")
        app.container.settingsPrefs.appLockEnabled = true
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        launch()
        waitForText("QualeNo is locked")
        // Runs the main looper's pending tasks, so the system prompt has been shown before
        // getCurrentPrompt is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        assertTrue(rule.onAllNodesWithText("Chat").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun appLockOpensHomeAfterASuccessfulPrompt() {
        signIn("unlock@example.com")
        app.container.settingsPrefs.appLockEnabled = true
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        launch()
        waitForText("QualeNo is locked")
        shadowOf(Looper.getMainLooper()).idle()
        // The shadow reports success to the current prompt, and idling again lets the result
        // callbacks run before the wait for Chat.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        waitSelected("Chat")
        assertTrue(rule.onAllNodesWithText("QualeNo is locked").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun appLockWithoutDeviceLockStaysLockedWithRetry() {
        signIn("nolock@example.com")
        app.container.settingsPrefs.appLockEnabled = true
        // Without a usable device authenticator, the lock screen offers Retry in place of a
        // prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        launch()
        waitForText("Retry")
        rule.onNodeWithText("QualeNo is locked").assertIsDisplayed()
        assertTrue(rule.onAllNodesWithText("Chat").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun callIntentPassesTheAppLock() {
        signIn("call@example.com")
        app.container.settingsPrefs.appLockEnabled = true
        // Answer on the incoming-call screen hands call-1 over to MainActivity.
        IncomingCallInbox.markAnswerHandoff("call-1")
        // The call screen opens even though the app lock is on.
        launch(callUuid = "call-1")
        // The call intent opens the call screen without the lock; the stand-in knows no call-1, so it
        // fails, and Close leads home.
        waitForText("Call failed")
        rule.onNodeWithText("Close").performClick()
        waitForText("Chat")
        assertTrue(rule.onAllNodesWithText("QualeNo is locked").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun callIdTheAppNeverRangKeepsTheAppLock() {
        signIn("othercall@example.com")
        app.container.settingsPrefs.appLockEnabled = true
        // call-2 was never marked as an answer handoff, so the lock screen shows and the call
        // screen never opens.
        launch(callUuid = "call-2")
        waitForText("QualeNo is locked")
        assertTrue(rule.onAllNodesWithText("Call failed").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun homeBottomBarSwitchesTabs() {
        signIn("tabs@example.com")
        launch()
        waitForText("Chat")
        barItem("Chat").assertIsSelected()
        // barItem filters on selectable nodes, so this clicks the bar item rather than an Apps
        // tile with the same label.
        barItem("Rooms").performClick()
        barItem("Rooms").assertIsSelected()
        barItem("Chat").assertIsNotSelected()
        barItem("Settings").performClick()
        barItem("Settings").assertIsSelected()
        barItem("Rooms").assertIsNotSelected()
    }

    @Test
    fun appsDashboardShowsFlaggedTilesAndAccountTileOpensKhata() {
        signIn("apps@example.com")
        // The data URI opens the apps dashboard directly once the user is signed in.
        launch(data = "qualeno://apps")
        waitForText("Explore")
        rule.onNodeWithText("Shop").assertIsDisplayed()
        rule.onNodeWithText("Group").assertIsDisplayed()
        // apps.market is OFF by default: its tile is hidden.
        assertTrue(rule.onAllNodesWithText("Market").fetchSemanticsNodes().isEmpty())
        // The Services item stays highlighted on its sub-screen.
        barItem("Services").assertIsSelected()

        // Photo gallery: the shop's venue gallery, locked without a shop; Back leads to the
        // dashboard, and "Open My Shop" to My shop.
        openPhotoGallery()
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Explore")
        openPhotoGallery()
        rule.onNodeWithText("Open My Shop").performClick()
        waitForText("Become a seller")
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Explore")

        // onNode(hasScrollToNodeAction()) needs exactly one scrollable container, and the tile
        // lies off screen until it is scrolled to.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Khata · device"))
        rule.onNodeWithText("Khata · device").performClick()
        waitForText("Account Khata")
    }

    private fun openPhotoGallery() {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Photo gallery"))
        rule.onNodeWithText("Photo gallery").performClick()
        waitForText("Photo & Video unlock after a freelancer or company shop is ready.")
    }

    @Test
    fun hubDeepLinksOpenTheirTabs() {
        signIn("hub@example.com")
        // use closes each scenario before the next link is opened.
        open("qualeno://rooms").use { waitSelected("Rooms") }
        // The https link must also resolve to MainActivity alone, through the same check in
        // open().
        open("https://orbitchat.example/m/apps").use { waitForText("Explore") }

        // A room id after `rooms` is not a hub: home stays on Chat.
        open("qualeno://rooms/7").use {
            waitForText("Chat")
            // Idling before the assertions means a tab switch that arrives late would still be
            // seen.
            rule.waitForIdle()
            barItem("Chat").assertIsSelected()
            barItem("Rooms").assertIsNotSelected()
        }
    }

    @Test
    fun khataAddsEntriesAndShowsTheBalance() {
        signIn("khata@example.com")
        launch(data = "qualeno://account")
        waitForText("Account Khata")

        // An amount of 0 is refused with a message.
        rule.onNodeWithText("Amount (AED)").performScrollTo().performTextInput("0")
        rule.onNodeWithText("Save entry").performScrollTo().performClick()
        rule.onNodeWithText("Enter a valid amount.").assertExists()

        // Replacement clears the rejected "0" before the valid amount is saved.
        rule.onNodeWithText("Amount (AED)").performScrollTo().performTextReplacement("150")
        rule.onNodeWithText("Save entry").performScrollTo().performClick()
        rule.onNodeWithText("Expense").performScrollTo().performClick()
        rule.onNodeWithText("Amount (AED)").performScrollTo().performTextInput("40.5")
        rule.onNodeWithText("Save entry").performScrollTo().performClick()

        assertTrue(rule.onAllNodesWithText("Enter a valid amount.").fetchSemanticsNodes().isEmpty())
        // Scrolling the list back to its first item brings the balance nodes on screen again.
        rule.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        // 150 − 40.5 = 109.50, and the figure appears in two nodes.
        assertEquals(2, rule.onAllNodesWithText("AED 109.50").fetchSemanticsNodes().size)
        rule.onNodeWithText("AED 150").assertIsDisplayed()
        rule.onNodeWithText("AED 40.50").assertIsDisplayed()
    }
}

/** A boot whose AppContainer cannot be built shows LaunchRecoveryScreen with the error and Retry. */
@RunWith(RobolectricTestRunner::class)
class StartBootFailureTest {
    /**
     * The property is set before any test runs, so the application that Robolectric builds for the
     * test reads it while booting.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun misconfigureBackend() {
            // The API base setting holds no URL: every AppContainer build fails in Retrofit.
            System.setProperty("messenger.api.base", "not a url")
        }

        @AfterClass @JvmStatic
        fun restore() {
            // Cleared so that later classes in the same JVM boot with the normal setting.
            System.clearProperty("messenger.api.base")
        }
    }

    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun failedBootShowsRecoveryWithErrorAndRetryRestarts() {
        val app = ApplicationProvider.getApplicationContext<MessengerApp>()
        // The application is already built when the test starts, so the boot failure has already
        // been recorded here.
        assertFalse(app.isReady)
        val error = app.bootError
        assertNotNull(error)

        lateinit var activity: MainActivity
        // The activity is captured so that the test can check, after Retry, that it is finishing.
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        rule.onNodeWithText("The app could not start").assertIsDisplayed()
        rule.onNodeWithText(error!!).assertIsDisplayed()
        rule.onNodeWithText("Retry").performClick()
        rule.waitForIdle()
        assertTrue(activity.isFinishing)
        // Retry finishes this activity and starts a fresh MainActivity. The shadow records that
        // start as the next started activity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
