package com.qualeno.messenger.toolsmedia.stickers

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.core.content.FileProvider
import com.qualeno.messenger.conversation.ConversationTestBase
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.stubs.StickerArea
import com.qualeno.messenger.stubs.addStickerPack
import com.qualeno.messenger.stubs.favoriteStickerPacks
import com.qualeno.messenger.stubs.installedStickerPacks
import com.qualeno.messenger.stubs.stickerUses
import com.qualeno.messenger.stubs.stickers
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the app's start: from a chat's attach panel Alice opens the sticker tray,
 * the pack store (a search with no match, then cleared; two packs added, one favorited), back in the
 * tray removes one pack, marks a sticker favorite and sends another (kept as a recent); and makes a
 * sticker pack from a photo (not without a name).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h2000dp-xxhdpi")
class StickerJobsTest : ConversationTestBase() {
    private lateinit var cats: StickerArea.Pack
    private lateinit var dogs: StickerArea.Pack

    @Before
    fun storePacks() {
        // The stand-in lives as long as the class: each test starts from a store of these two packs.
        server.down = false
        synchronized(server.state) { server.state.stickers().packs.clear() }
        cats = server.state.addStickerPack("Cats", "🐱", listOf("😺", "😸"))
        dogs = server.state.addStickerPack("Dogs", "🐶", listOf("🐕"))
    }

    private fun tap(matcher: SemanticsMatcher) {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and isEnabled())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    /** [text] in the store (a dialog over the chat, whose own rows may say the same). */
    private fun inStore(text: String) = hasText(text) and hasAnyAncestor(isDialog())

    private fun longPress(text: String) {
        waitFor(text)
        compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnLongClick)
        compose.waitForIdle()
    }

    @Test
    fun packStoreTrayFavoritesAndRecents() = openChatWithBob {
        attach("Stickers")
        tap("Packs")
        waitFor("Dogs")
        // A search that matches no pack, then cleared.
        type(hasSetTextAction() and hasText("Search packs"), "Zebra")
        waitGone("Dogs")
        tap(hasContentDescription("Clear"))
        waitFor("Dogs")
        // Discover lists Cats, then Dogs: each added in turn.
        tap(inStore("Add"))
        waitServer { server.state.installedStickerPacks(alice) == listOf(cats.uuid) }
        // Dogs' Add, tapped again if the list's refresh swallowed the tap.
        compose.waitUntil(10_000) {
            val add = compose.onAllNodes(inStore("Add") and hasClickAction())
            if (server.state.installedStickerPacks(alice).size < 2 && add.fetchSemanticsNodes().size == 1) {
                add[0].performSemanticsAction(SemanticsActions.OnClick)
                compose.waitForIdle()
            }
            server.state.installedStickerPacks(alice) == listOf(cats.uuid, dogs.uuid)
        }
        tap(inStore("Installed"))
        // Cats' Favorite (the first), tapped again if a refresh swallowed the tap.
        compose.waitUntil(10_000) {
            val favorite = compose.onAllNodes(inStore("Favorite") and hasClickAction() and isEnabled())
            if (server.state.favoriteStickerPacks(alice).isEmpty() && favorite.fetchSemanticsNodes().isNotEmpty()) {
                favorite[0].performSemanticsAction(SemanticsActions.OnClick)
                compose.waitForIdle()
            }
            server.state.favoriteStickerPacks(alice).isNotEmpty()
        }
        assertEquals(setOf(cats.uuid), server.state.favoriteStickerPacks(alice))
        waitFor("Unfavorite")
        tap(hasContentDescription("Back") and hasAnyAncestor(isDialog()))

        // The tray: Dogs removed through its pack's long press.
        longPress("Dogs")
        tap(hasText("Remove") and hasAnyAncestor(isDialog()))
        tap(hasText("Remove") and hasAnyAncestor(isDialog()))
        waitServer { server.state.installedStickerPacks(alice) == listOf(cats.uuid) }
        waitGone("Dogs")
        // Cats' stickers: one marked favorite (a long press), the other sent.
        tap("Cats")
        longPress("😺")
        waitFor("Added to favorites")
        tap("😸")
        compose.waitUntil(10_000) { sentByAlice().isNotEmpty() }
        val m = sentByAlice().single()
        assertEquals("sticker" to "😸", m.type to m.body)
        val store = StickerRecentsStore(app)
        assertEquals(listOf("😺"), store.favorites())
        assertEquals("😸", store.recent().first())
        val sent = cats.stickers.single { it.emoji == "😸" }
        assertEquals(sent.id, server.state.stickerUses(alice).last().stickerId)
    }

    @Test
    fun trayRetryAfterAFailedLoadClearsTheWarning() = openChatWithBob {
        // The tray opens while the backend is unreachable: its load fails; Retry, once it is back, succeeds.
        server.down = true
        attach("Stickers")
        waitFor("Retry")
        server.down = false
        tap("Retry")
        waitGone("Retry")
    }

    private fun sharedPhoto(name: String) = File(app.filesDir, name).let { file ->
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file)
        FileProvider.getUriForFile(app, "com.qualeno.messenger.fileprovider", file).also {
            shadowOf(app.contentResolver).registerInputStreamSupplier(it) { file.inputStream() }
        }
    }

    @Test
    fun stickerPackFromAPhoto() = openChatWithBob {
        attach("Stickers")
        tap("Make")
        pickSingle(sharedPhoto("beach.png"))
        waitFor("Pack name")
        // Without a name the pack cannot be made.
        compose.onNode(hasSetTextAction() and hasText("My stickers")).performTextClearance()
        compose.onNode(hasText("Create pack") and !hasSetTextAction()).assertIsNotEnabled()
        type(hasSetTextAction() and hasText("Pack name"), "Beach")
        tap("Create pack")
        waitServer { server.state.stickers().packs.any { it.name == "Beach" } }
        val pack = synchronized(server.state) { server.state.stickers().packs.single { it.name == "Beach" } }
        waitServer { server.state.favoriteStickerPacks(alice) == setOf(pack.uuid) }
        assertEquals(alice.id, pack.ownerId)
        assertEquals(listOf("✨"), pack.stickers.map { it.emoji })
        assertTrue(pack.stickers.single().mediaUrl!!.contains("media/files/"))
        assertEquals(listOf(pack.uuid), server.state.installedStickerPacks(alice))
        // Back in the tray, the new pack is there.
        waitFor("Beach")
    }

    private fun pickSingle(uri: android.net.Uri) {
        tap("Pick single")
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun aPhotoThatCannotBeOpenedSaysSo() = openChatWithBob {
        attach("Stickers")
        tap("Make")
        // The picked photo is gone before it is read.
        pickSingle(FileProvider.getUriForFile(app, "com.qualeno.messenger.fileprovider", File(app.filesDir, "gone.png")))
        waitFor("Couldn't open image.")
        // Another photo opens, and the message goes.
        pickSingle(sharedPhoto("beach.png"))
        waitFor("Pack name")
        waitGone("Couldn't open image.")
    }
}
