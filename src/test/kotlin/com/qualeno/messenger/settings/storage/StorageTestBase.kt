package com.qualeno.messenger.settings.storage

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.cloudPurchasedBytes
import java.io.File
import org.junit.Before

/**
 * Storage tests: the app's start, Me tab → Settings → "Storage and data" (or the apps dashboard's
 * Cloud storage tile); media files laid out on the device where the app keeps them.
 */
abstract class StorageTestBase : SignedInTestBase() {
    /** The app-private Media folder (Photos, Videos, Documents) that the scans read. */
    protected val mediaDir: File get() = File(app.getExternalFilesDir(null), "Media")

    @Before
    fun emptyMedia() {
        mediaDir.deleteRecursively()
        File(app.filesDir, "messenger_cache").deleteRecursively()
        app.container.settingsPrefs.resetMediaNetworkDefaults()
    }

    /** Writes [size] bytes to Media/[path]. */
    protected fun mediaFile(path: String, size: Int): File =
        File(mediaDir, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size) { 7 }) }

    protected fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    protected fun button(text: String): SemanticsMatcher = hasText(text) and hasClickAction() and !hasSetTextAction()

    /** Taps the first enabled node [matcher] finds once it is there (a semantics click: no scrolling). */
    protected fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(button(text))

    protected fun wallet(): Double = synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance }
    protected fun purchased(): Long = synchronized(server.state) { server.state.cloudPurchasedBytes(alice) }

    /** Starts the app and opens Me tab → Settings → Storage and data, then runs [body]. */
    protected fun fromStorageSettings(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        openSettingsHub()
        tap("Storage and data")
        waitFor("Media auto-download")
        body()
    }

    /** Starts the app on the apps dashboard and taps its Cloud storage tile until the cloud shows, then runs [body]. */
    protected fun fromAppsDashboard(body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitUntil(10_000) {
                val tile = hasText("Cloud storage") and !hasSetTextAction() and isEnabled()
                if (!shown("Add storage") && compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(tile)[0].performSemanticsAction(SemanticsActions.OnClick)
                    compose.waitForIdle()
                }
                shown("Add storage")
            }
            body()
        }
    }
}
