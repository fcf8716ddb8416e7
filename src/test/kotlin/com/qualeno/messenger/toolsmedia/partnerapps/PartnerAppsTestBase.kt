package com.qualeno.messenger.toolsmedia.partnerapps

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.SignedInTestBase
import com.qualeno.messenger.stubs.setAppFlag
import org.robolectric.Shadows.shadowOf

/**
 * What the partner apps tests share: the app started on the apps dashboard (the `qualeno://apps` hub link)
 * with the partner apps' flags on, taps that wait for their node, and the portal's WebView.
 */
abstract class PartnerAppsTestBase : SignedInTestBase() {
    protected lateinit var scenario: ActivityScenario<MainActivity>

    /** Starts the app on the apps dashboard with [flags] on, then runs [body]. */
    protected fun fromApps(vararg flags: String, body: () -> Unit) {
        flags.forEach { server.state.setAppFlag(it, true) }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("qualeno://apps")).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            scenario = it
            body()
        }
    }

    /** Taps the dashboard tile [title] until [shown] appears (a tap while home settles may be undone). */
    protected fun openTile(title: String, shown: String) = compose.waitUntil(10_000) {
        val tile = hasText(title) and !hasSetTextAction() and isEnabled()
        val open = { compose.onAllNodes(hasText(shown)).fetchSemanticsNodes().isNotEmpty() }
        if (!open() && compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty()) {
            compose.onAllNodes(tile)[0].performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForIdle()
        }
        open()
    }

    /** Taps the first enabled clickable node [matcher] finds, once it is there. */
    protected fun tap(matcher: SemanticsMatcher) {
        val enabled = matcher and hasClickAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(enabled).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(enabled)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    protected fun tap(text: String) = tap(hasText(text) and !hasSetTextAction())

    /** The URL the portal's WebView was last asked to load (null while there is none). */
    protected fun portalUrl(): String? {
        var url: String? = null
        scenario.onActivity { a -> url = portalWebView(a)?.let { shadowOf(it).lastLoadedUrl } }
        return url
    }

    /** The WebView the portal screen shows. */
    protected fun portalWebView(a: android.app.Activity): WebView? = webViews(a.window.decorView).lastOrNull()

    private fun webViews(v: View): List<WebView> = when (v) {
        is WebView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) }
        else -> emptyList()
    }
}
