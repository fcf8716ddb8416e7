/*
 * Renders a settings-style screen whose rows open pages of the web app, because Clone Master has
 * no native flows here. The web origin is worked out once from the API base URL by
 * webAppRootFromApiBase. Each tap builds a full URL from that origin and hands it to LinkOpener
 * with the current Context.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.ApiBase
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.ui.util.LinkOpener

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CloneMasterScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps the derived origin across recompositions, so the string trimming runs only
    // when the screen first enters composition.
    val webRoot = remember { webAppRootFromApiBase(ApiBase.url("https://app.example/api/v1/messenger/")) }

    // openInbox is local so it can read webRoot; the context comes from the caller instead of
    // being captured.
    fun openInbox(context: Context, query: String = "") {
        // The query is appended after "?" as given, with no encoding. The only call below passes
        // none, so it opens the bare inbox path.
        val url = if (query.isBlank()) "$webRoot/dashboard/inbox" else "$webRoot/dashboard/inbox?$query"
        LinkOpener.open(context, url)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Clone Master") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            item {
                HomeSectionHeader("Clone sessions")
            }
            item {
                ListItem(
                    headlineContent = { Text("Open Inbox (campaigns & bulk)", fontWeight = FontWeight.Medium) },
                    supportingContent = { Text("Messages and outbound workflows in the web app for now.") },
                    leadingContent = { Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            openInbox(context)
                        },
                )
            }
            item {
                ListItem(
                    headlineContent = { Text("Clone Master service", fontWeight = FontWeight.Medium) },
                    supportingContent = { Text("Catalog page on the website — use in browser while native clone flows ship.") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // This link is built inline rather than through openInbox because it
                            // targets the service catalog page, not the dashboard.
                            LinkOpener.open(context, "$webRoot/messenger/services/clone-master")
                        },
                )
            }
            // The divider separates the tappable rows from the explanatory note, which has no
            // click handler.
            item { HorizontalDivider() }
            item {
                Text(
                    "Deep links in /dashboard/inbox still map to campaigns, blasts, and session modes in the web dashboard.",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                )
            }
        }
    }
}

/** Strip `/api...` API path from API base URL to get web app origin. */
fun webAppRootFromApiBase(apiBase: String): String {
    val t = apiBase.trim().trimEnd('/')
    val tokens = listOf("/api/v1/messenger", "/api/v1", "/api")
    var out = t
    for (suffix in tokens) {
        if (out.endsWith(suffix)) {
            out = out.removeSuffix(suffix)
        }
    }
    // Any slash left behind after the removals is trimmed, so callers can append paths that start
    // with "/".
    out = out.trimEnd('/')
    // A blank result, for example from an input of just "/api" or an empty string, falls back to
    // the fixed origin so links stay absolute.
    return if (out.isBlank()) "https://app.example" else out
}
