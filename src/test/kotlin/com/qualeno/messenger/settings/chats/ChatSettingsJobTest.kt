package com.qualeno.messenger.settings.chats

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import com.qualeno.messenger.data.QuickReplyStore
import androidx.compose.ui.text.TextLayoutResult
import com.qualeno.messenger.features.chatsettings.ChatSettingsTestBase
import com.qualeno.messenger.stubs.businessAutomationOf
import com.qualeno.messenger.stubs.socialPrefsOf
import com.qualeno.messenger.ui.theme.GlColors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (home → Me tab → Settings → Chats): the dark theme is chosen and the
 * running app's theme follows; a default wallpaper and a bubble colour are picked in the chat dialogs
 * and synced; two quick replies are added (a blank one cannot be); the away message is switched on.
 * The quick replies dialog holds a text field, so the screen is 320dp wide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ChatSettingsJobTest : ChatSettingsTestBase() {
    private val subtitle = "Enter key sends your message"

    /** The colour a text node is drawn in, as its text layout resolved it from the theme. */
    private fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text, useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style.color
    }

    /** Taps the swatch whose caption is [label] (the swatch is the caption's clickable sibling). */
    private fun tapSwatch(label: String) {
        waitFor(label)
        val siblings = compose.onNodeWithText(label, useUnmergedTree = true).onParent().onChildren()
        val i = siblings.fetchSemanticsNodes().indexOfFirst { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true
        }
        siblings[i - 1].performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun themeWallpaperBubblesQuickRepliesAndAway() {
        app.container.settingsPrefs.themeMode = "light"
        openChatSettings {
            // Theme: dark, and the running app follows.
            assertEquals(GlColors.OnSurfaceVariant, textColor(subtitle))
            tapRow("Theme")
            waitFor("System default")
            compose.onNode(hasText("Dark") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            waitGone("System default")
            assertEquals("dark", app.container.settingsPrefs.themeMode)
            compose.waitUntil(10_000) { textColor(subtitle) == Color(0xFF8696A0) }

            // Default wallpaper from the chat wallpaper dialog.
            tapRow("Wallpaper")
            waitFor("Default wallpaper")
            tapSwatch("Mint")
            waitServer { state.socialPrefsOf(alice)["default_wallpaper_id"] == "mint" }
            compose.onNodeWithText("Done").performClick()
            waitGone("Default wallpaper")

            // Outgoing bubble colour from the chat bubble dialog.
            tapRow("Chat theme")
            waitFor("Bubble color")
            tapSwatch("Rose")
            waitServer { state.socialPrefsOf(alice)["default_bubble_color_id"] == "rose" }
            compose.onNodeWithText("Done").performClick()
            waitGone("Bubble color")

            // Two quick replies; a blank one cannot be added.
            val before = QuickReplyStore(app).list()
            tapRow("Quick replies")
            waitFor("New quick reply")
            val field = hasSetTextAction()
            type(field, "   ")
            compose.onNodeWithText("Add").assertIsNotEnabled()
            compose.onNode(field).performTextClearance()
            type(field, "On my way")
            compose.onNodeWithText("Add").performClick()
            waitServer { state.businessAutomationOf(alice)["quick_replies"] == before + "On my way" }
            type(field, "Call you later")
            compose.onNodeWithText("Add").performClick()
            waitServer { state.businessAutomationOf(alice)["quick_replies"] == before + "On my way" + "Call you later" }
            compose.onNodeWithText("Done").performClick()
            waitFor("${before.size + 2} canned replies (Business-style)")

            // The away message on.
            tapRow("Away message")
            waitServer { (state.businessAutomationOf(alice)["away"] as Map<*, *>?)?.get("enabled") == true }
            waitFor("On · once per chat per day · synced")
        }
    }
}
