/*
 * Drives the Lock Folder from the apps dashboard deep link. The first test sets the PIN through
 * the UI, adds files through an intercepted system picker, then checks the saved PIN and files
 * through LockFolderStore. The second test seeds a PIN and a file before launch, so the folder
 * opens locked. It then buys cloud space from the wallet held in server state, and uploads and
 * deletes a file there. fromLockFolder has to run before any tap or pin call.
 */
package com.qualeno.messenger.toolsmedia.lockfolder

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.LockFolderStore
import com.qualeno.messenger.stubs.CLOUD_GB
import com.qualeno.messenger.stubs.broadcastAccount
import com.qualeno.messenger.stubs.creditWallet
import com.qualeno.messenger.stubs.lockFolderCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The Lock Folder (PIN, items, lock/unlock) and its cloud (quota, buy, upload, delete). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class LockFolderJobsTest : SignedInTestBase() {
    /**
     * Set inside onActivity so addFromPicker can catch and answer the picker this activity starts.
     */
    private lateinit var activity: MainActivity
    /**
     * A new LockFolderStore over the app context on every access, rather than one held instance.
     */
    private val store get() = LockFolderStore(app)

    /**
     * An exact text match on any node, not a substring.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Starts on the apps dashboard and taps the Lock Folder tile until the lock folder shows. */
    private fun fromLockFolder(body: () -> Unit) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            scenario.onActivity { activity = it }
            // The dashboard's scrollable list: the one holding "Explore" or the Lock Folder tile.
            val grid = hasScrollToKeyAction() and hasAnyDescendant(hasText("Explore") or hasText("Lock Folder"))
            // Either screen counts as open: the PIN setup when no PIN exists (first test), or the
            // lock screen when one was seeded (second test).
            val open = { shown("Set a PIN for Lock Folder") || shown("Lock Folder is locked") }
            // Each pass scrolls the tile into composition by its key and clicks it if it is there,
            // until the folder shows or 10 seconds pass.
            compose.waitUntil(10_000) {
                if (!open() && compose.onAllNodes(grid).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onNode(grid).performScrollToKey("LockFolder")
                    val tile = hasText("Lock Folder") and hasClickAction()
                    if (compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty()) {
                        compose.onAllNodes(tile)[0].performSemanticsAction(SemanticsActions.OnClick)
                    }
                    compose.waitForIdle()
                }
                open()
            }
            body()
        }
    }

    private fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // Clicks the first enabled match through its semantics action, then waits for the UI to
        // settle before returning.
        compose.onAllNodes(matcher and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * Leaves out text fields, so a field labelled with the same text is never tapped.
     */
    private fun tap(text: String) = tap(hasText(text) and hasClickAction() and !hasSetTextAction())

    /** Types into the PIN field labelled [label] (its text is masked, so only the tap and the keys). */
    private fun pin(label: String, value: String) {
        val field = hasSetTextAction() and hasText(label)
        compose.waitUntil(10_000) { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        // A click first, to focus the masked field before keys go in.
        compose.onNode(field).performClick()
        compose.onNode(field).performTextInput(value)
        compose.waitForIdle()
    }

    /** "+ Add", then the system picker answered with [name] (a file offered through the app's FileProvider). */
    private fun addFromPicker(name: String, text: String) {
        tap("+ Add")
        val file = File(app.filesDir, name).apply { writeText(text) }
        val uri = FileProvider.getUriForFile(app, "com.qualeno.messenger.fileprovider", file)
        // Robolectric's content resolver serves the file's bytes for this Uri, so the app can read
        // what the picker returns.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        val started = shadowOf(activity).nextStartedActivityForResult
        // The app has to ask with ACTION_OPEN_DOCUMENT. Another action fails here.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor(name)
    }

    @Test
    fun pinItemsLockAndUnlock() = fromLockFolder {
        // 2468 against 2486 do not match, so Set PIN is refused and no PIN is stored.
        pin("PIN", "2468")
        pin("Confirm PIN", "2486")
        tap("Set PIN")
        waitFor("PINs do not match")
        assertTrue(!store.hasPin())
        compose.onNode(hasSetTextAction() and hasText("Confirm PIN")).performTextReplacement("2468")
        tap("Set PIN")
        waitFor("+ Add")
        assertTrue(store.verifyPin("2468"))

        addFromPicker("passport.txt", "P<UTO")
        addFromPicker("tickets.txt", "seat 14C")
        // The newer file is listed first: tickets.txt was added after passport.txt.
        assertEquals(listOf("tickets.txt", "passport.txt"), store.listFiles().map { it.name })
        // Stored encrypted: the vault file is not the plain text.
        val first = store.listFiles().first { it.name == "passport.txt" }
        // The stored file's bytes differ from the plain text written to the picker file.
        assertTrue(!store.fileFor(first.id).readBytes().contentEquals("P<UTO".toByteArray()))

        tap("Lock now")
        waitFor("Lock Folder is locked")
        assertTrue(!shown("passport.txt"))
        // A wrong PIN keeps the folder locked and its files hidden.
        pin("PIN", "1111")
        tap("Unlock")
        waitFor("Wrong PIN")
        assertTrue(!shown("passport.txt"))
        compose.onNode(hasSetTextAction() and hasText("PIN")).performTextReplacement("2468")
        tap("Unlock")
        waitFor("passport.txt")
        waitFor("tickets.txt")
    }

    @Test
    fun cloudQuotaBuyUploadDelete() {
        // Seeded straight into the store before launch, so the folder opens on the lock screen.
        store.setPin("2468")
        store.addFile("contract.txt", "text/plain", "signed copy".toByteArray())
        fromLockFolder {
            pin("PIN", "2468")
            tap("Unlock")
            waitFor("contract.txt")
            tap(hasContentDescription("Cloud"))
            waitFor("0.00 GB used of 0.00 GB")
            // Unpaid: the wallet is empty, so the purchase is refused and no space is granted.
            tap(hasText("Buy 15 GB", substring = true) and hasClickAction())
            waitFor("Insufficient wallet balance", substring = true)
            // A refused purchase leaves no entry for Alice at all.
            assertEquals(null, synchronized(server.state) { server.state.lockFolderCloud().purchasedBytes[alice.id] })

            synchronized(server.state) { server.state.creditWallet(alice, 50.0) }
            tap("Refresh")
            waitFor("Wallet: 50.00", substring = true)
            tap("Use CLOUD50")
            tap(hasText("Buy 15 GB", substring = true) and hasClickAction())
            waitServer { server.state.lockFolderCloud().purchasedBytes[alice.id] == 15 * CLOUD_GB }
            // The wallet goes from 50.0 to 40.0, so the purchase took 10.0 with CLOUD50 applied.
            assertEquals(40.0, synchronized(server.state) { server.state.broadcastAccount(alice.id).walletBalance }, 0.001)
            waitFor("0.00 GB used of 15.00 GB")

            tap("Upload from vault")
            tap(hasText("contract.txt") and hasClickAction() and hasAnyAncestor(isDialog()))
            waitServer { server.state.lockFolderCloud().filesOf(alice.id).map { it.name } == listOf("contract.txt") }
            // The 11-byte upload is listed as 0 KB.
            waitFor("file · 0 KB")
            tap(hasContentDescription("Delete") and hasClickAction() and hasAnyAncestor(isDialog()))
            waitServer { server.state.lockFolderCloud().filesOf(alice.id).isEmpty() }
            // The cloud row has to leave the screen as well as the server.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("file · 0 KB").fetchSemanticsNodes().isEmpty() }
        }
    }
}
