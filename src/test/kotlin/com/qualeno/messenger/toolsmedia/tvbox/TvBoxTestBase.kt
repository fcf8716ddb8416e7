package com.qualeno.messenger.toolsmedia.tvbox

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.data.TvBoxPrefs
import com.qualeno.messenger.stubs.setAppFlag

/**
 * What the TV box tests share: the app started on the apps dashboard (`qualeno://apps`) with the
 * TV box flag on, its "TV Box" tile opening the TV box, and the box's own prefs.
 */
abstract class TvBoxTestBase : SignedInTestBase() {
    protected val prefs get() = TvBoxPrefs(app)

    protected fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Starts the app on the apps dashboard, taps the TV Box tile until the box shows, then runs [body]. */
    protected fun fromTvBox(body: () -> Unit) {
        server.state.setAppFlag("apps.tv_box", true)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            // A tap while home is still settling may be undone by its start: tapped again until it opens.
            compose.waitUntil(10_000) {
                val tile = hasText("TV Box") and hasClickAction() and isEnabled()
                if (!shown("For You") && compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty()) {
                    compose.onAllNodes(tile)[0].performSemanticsAction(SemanticsActions.OnClick)
                    compose.waitForIdle()
                }
                shown("For You")
            }
            body()
        }
    }

    /** Taps the (first) clickable node [matcher] finds once it is there. */
    protected fun tap(matcher: SemanticsMatcher) {
        val clickable = matcher and hasClickAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(clickable).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(clickable)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    protected fun tapIcon(description: String) = tap(hasContentDescription(description))

    /** Opens the movie [title] from the Movies tab (its detail shows the Play button). */
    protected fun openMovie(title: String) {
        tap("Movies")
        tap(title)
        waitFor("Play")
    }
}
