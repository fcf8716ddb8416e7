/*
 * Renders an editor for the signed-in user's about text and optional website link. Current values
 * come from AuthRepository.me, and edits are written back with updateAbout. Remembered Compose
 * state holds the edited values, the last loaded or saved copies that dirty is computed from, and
 * flags for loading, saving and errors. A LaunchedEffect runs loadProfile once, and save runs
 * validateClient before it launches the network call. Failures pass through friendlyAboutError to
 * get short messages, and a preview section mirrors the fields and can open the link in a browser.
 */
package com.qualeno.messenger.ui.account

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * About text limit in characters, used by validateClient, by the live counter in the supporting
 * text and by the friendlyAboutError message.
 */
private const val ABOUT_MAX = 140
/**
 * Website limit, checked against the trimmed link in validateClient but against the raw link in
 * the supporting text, so trailing spaces count only there.
 */
private const val LINK_MAX = 255

/**
 * About / bio + optional website (profileLink) editor — soft-fail errors, busy states, dirty/save gating.
 * Does not change recovery email, phone, or wallet.
 */
@Composable
fun EditAboutScreen(
    auth: AuthRepository,
    onBack: () -> Unit,
) {
    // Starts true, so the fields stay disabled and Save stays off until the first load finishes.
    var loadingProfile by remember { mutableStateOf(true) }
    var loadFailed by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    // Holds both load and save failures; loadFailed decides whether it is shown near the top with
    // Retry or below the fields with Dismiss.
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    var about by remember { mutableStateOf("") }
    var link by remember { mutableStateOf("") }
    // Snapshots of the last loaded or saved values; dirty compares against them. Example: loaded
    // about "hi", user types "hi!", dirty is true; deleting the "!" makes it false again.
    var loadedAbout by remember { mutableStateOf("") }
    var loadedLink by remember { mutableStateOf("") }
    var fieldErrorAbout by remember { mutableStateOf<String?>(null) }
    var fieldErrorLink by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val uriHandler = LocalContext.current

    // Compared untrimmed, so adding only a trailing space counts as a change and enables Save.
    val dirty = about != loadedAbout || link != loadedLink
    // Dismissing a failed load clears loadFailed, after which Save depends only on dirty and the
    // busy flags.
    val canSave = !saving && !loadingProfile && !loadFailed && dirty

    // Sets the busy flags before launching, so the fields disable at once; Retry calls this again.
    fun loadProfile() {
        loadingProfile = true
        loadFailed = false
        error = null
        scope.launch {
            // runCatching routes any exception from me() to the failure branch, so loadingProfile
            // is reset after both outcomes.
            runCatching { auth.me() }
                .onSuccess { p ->
                    about = p.about.orEmpty()
                    link = p.profileLink.orEmpty()
                    // Snapshots are taken after the fields are set, so dirty is false right after
                    // a successful load.
                    loadedAbout = about
                    loadedLink = link
                    loadFailed = false
                }
                .onFailure {
                    loadFailed = true
                    error = friendlyAboutError(it.message)
                }
            loadingProfile = false
        }
    }

    // Checks both fields so each can show its own error; the link errors return right away.
    fun validateClient(): Boolean {
        fieldErrorAbout = null
        fieldErrorLink = null
        var ok = true
        // Only the untrimmed length is checked, so surrounding whitespace counts toward the limit.
        if (about.length > ABOUT_MAX) {
            fieldErrorAbout = "Soft-fail error — about must be $ABOUT_MAX characters or fewer."
            ok = false
        }
        // Blank or whitespace-only links skip every check, since save sends them as null.
        val linkTrim = link.trim()
        if (linkTrim.isNotEmpty()) {
            val withScheme = when {
                linkTrim.startsWith("http://", ignoreCase = true) ||
                    linkTrim.startsWith("https://", ignoreCase = true) -> linkTrim
                else -> "https://$linkTrim"
            }
            val lower = withScheme.lowercase()
            // Rejects text that starts with one of these schemes after the prefix step, with the
            // same message as a malformed URL.
            if (lower.startsWith("javascript:") || lower.startsWith("data:") || lower.startsWith("file:")) {
                fieldErrorLink = "Soft-fail error — enter a valid http(s) website, or leave blank."
                return false
            }
            if (!looksLikeHttpUrl(withScheme)) {
                fieldErrorLink = "Soft-fail error — enter a valid http(s) website, or leave blank."
                return false
            }
            // Length is checked last, on the trimmed input without the added prefix; a
            // 256-character link without a dotted host reports the invalid-URL message, not this
            // one.
            if (linkTrim.length > LINK_MAX) {
                fieldErrorLink = "Soft-fail error — website must be $LINK_MAX characters or fewer."
                return false
            }
        }
        // False here only when the about text is too long and the link is empty or valid.
        return ok
    }

    fun save() {
        // Clears the banner error so that only the field errors set by validateClient are shown.
        if (!validateClient()) {
            error = null
            return
        }
        error = null
        info = null
        // Set before launching so canSave turns false and a second tap cannot start another
        // update.
        saving = true
        scope.launch {
            val result = runCatching {
                auth.updateAbout(
                    about = about.trim().ifBlank { null },
                    profileLink = link.trim().ifBlank { null },
                )
            }
            result
                .onSuccess {
                    // Stores the untrimmed field values, so dirty compares against what the user
                    // sees rather than what was sent.
                    loadedAbout = about
                    loadedLink = link
                    info = "About saved."
                    error = null
                    fieldErrorAbout = null
                    fieldErrorLink = null
                }
                .onFailure {
                    // A failure keeps the edits and the old snapshots, so the form stays dirty and
                    // Save can be tapped again.
                    error = friendlyAboutError(it.message)
                    info = null
                }
            saving = false
        }
    }

    // The Unit key makes the load run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        loadProfile()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Edit about / bio") },
                navigationIcon = { backNavigationIcon(onBack) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Shown on your profile when Privacy → About allows it. " +
                    "Website link is optional. Your @username share URL is separate — Account → Username. " +
                    "Does not change recovery email, phone, or wallet. " +
                    "Soft-fail empty/busy/error OK — Retry or Dismiss.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (loadingProfile) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
                Text(
                    "Busy · loading about…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Shown only after loading ends; the fallback text is used when error is null.
            if (loadFailed && !loadingProfile) {
                Text(
                    error ?: "Soft-fail error · couldn’t load about. Check your connection — Retry or Dismiss.",
                    color = MaterialTheme.colorScheme.error,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Retry reruns loadProfile, which resets loadFailed and error before sending
                    // the new request.
                    OutlinedButton(onClick = { loadProfile() }) { Text("Retry") }
                    // Hides the load failure without reloading; the fields keep what they hold,
                    // which after a failed first load is the initial empty values.
                    TextButton(
                        onClick = {
                            loadFailed = false
                            error = null
                        },
                    ) { Text("Dismiss") }
                }
            }
            // Editing clears the field error and the saved notice, so stale messages disappear as
            // the user types.
            OutlinedTextField(
                value = about,
                onValueChange = {
                    about = it
                    fieldErrorAbout = null
                    info = null
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving && !loadingProfile,
                label = { Text("About / bio") },
                placeholder = { Text("Tell people who you are (optional)") },
                supportingText = {
                    when {
                        // Branch order sets the priority: validation error, then blank, then over
                        // the limit, then the counter. Example: at 130 characters, 130 > 120
                        // (ABOUT_MAX - 20), so the counter shows in the muted colour.
                        fieldErrorAbout != null -> Text(fieldErrorAbout!!, color = MaterialTheme.colorScheme.error)
                        about.isBlank() -> Text("Empty soft-fail OK · no about text until you save")
                        about.length > ABOUT_MAX -> Text(
                            "Soft-fail error · ${about.length} / $ABOUT_MAX chars · over limit",
                            color = MaterialTheme.colorScheme.error,
                        )
                        about.length > ABOUT_MAX - 20 -> Text(
                            "${about.length} / $ABOUT_MAX chars",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        else -> Text("${about.length} / $ABOUT_MAX chars")
                    }
                },
                isError = fieldErrorAbout != null,
                singleLine = false,
                maxLines = 5,
                minLines = 3,
            )
            // Clearing sets the field to "", which save then sends as null.
            if (about.isNotBlank()) {
                TextButton(
                    onClick = {
                        about = ""
                        fieldErrorAbout = null
                        info = null
                    },
                    enabled = !saving && !loadingProfile,
                ) { Text("Clear about") }
            }
            OutlinedTextField(
                value = link,
                onValueChange = {
                    link = it
                    fieldErrorLink = null
                    info = null
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving && !loadingProfile,
                label = { Text("Website (optional)") },
                placeholder = { Text("https://example.com") },
                supportingText = {
                    when {
                        fieldErrorLink != null -> Text(fieldErrorLink!!, color = MaterialTheme.colorScheme.error)
                        link.isBlank() -> Text("Empty soft-fail OK · no website saved (optional http(s) only)")
                        link.length > LINK_MAX -> Text(
                            "Soft-fail error · ${link.length} / $LINK_MAX chars · over limit",
                            color = MaterialTheme.colorScheme.error,
                        )
                        else -> {
                            val preview = link.trim().let { t ->
                                if (t.startsWith("http://", true) || t.startsWith("https://", true)) t
                                else "https://$t"
                            }
                            Text("Preview: $preview · tap in Preview below to open in browser")
                        }
                    }
                },
                isError = fieldErrorLink != null,
                singleLine = true,
            )
            if (link.isNotBlank()) {
                TextButton(
                    onClick = {
                        link = ""
                        fieldErrorLink = null
                        info = null
                    },
                    enabled = !saving && !loadingProfile,
                ) { Text("Clear website") }
            }
            // Banner for save and open-link errors; load errors are shown above with Retry
            // instead.
            if (error != null && !loadFailed) {
                Text(error!!, color = MaterialTheme.colorScheme.error)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Disabled while a save is running.
                    TextButton(onClick = { error = null }, enabled = !saving) { Text("Dismiss") }
                }
            }
            // Set only by a successful save, and cleared by any edit, clear action or new save.
            info?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            Button(
                onClick = { save() },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSave,
            ) {
                // Saving is tested before dirty, because dirty stays true while the request runs.
                Text(
                    when {
                        saving -> "Saving…"
                        !dirty -> "Nothing to save"
                        else -> "Save about"
                    },
                )
            }
            Spacer(Modifier.height(8.dp))
            HorizontalDivider()
            Text("Preview", fontWeight = FontWeight.SemiBold)
            Text(
                text = about.ifBlank { "Empty soft-fail OK — no about text yet. Add a short bio above." },
                color = if (about.isBlank()) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                style = MaterialTheme.typography.bodyLarge,
            )
            // Built from the current field, not the saved value, so it updates as the user types.
            val linkPreview = link.trim()
            if (linkPreview.isNotBlank()) {
                Text(
                    text = linkPreview,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickable(enabled = !saving) {
                        // Same prefix rule as validation, but validateClient is not run here, so
                        // unsaved text is opened as typed.
                        val url = when {
                            linkPreview.startsWith("http://", true) ||
                                linkPreview.startsWith("https://", true) -> linkPreview
                            else -> "https://$linkPreview"
                        }
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // URL; runCatching turns that into the banner error.
                        runCatching { uriHandler.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                            .onFailure {
                                error = "Soft-fail error — could not open website. Check the URL in the field above."
                            }
                    },
                )
            } else {
                Text(
                    "Empty soft-fail OK — no website yet. Optional http(s) link.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Returns false when parsing throws, when the scheme is not http or https, or when the host is
 * missing, blank or has no dot.
 */
private fun looksLikeHttpUrl(raw: String): Boolean {
    val uri = runCatching { Uri.parse(raw) }.getOrNull() ?: return false
    val scheme = uri.scheme?.lowercase(Locale.ROOT).orEmpty()
    if (scheme != "http" && scheme != "https") return false
    val host = uri.host?.trim().orEmpty()
    return host.isNotEmpty() && host.contains('.')
}

/**
 * Turns a raw exception message into user-facing text by case-insensitive keyword matching. The
 * first matching branch wins, so a message that mentions both "website" and "timeout" is treated
 * as a link error. Null or blank input gets a generic message, and unmatched messages are returned
 * trimmed.
 */
internal fun friendlyAboutError(raw: String?): String {
    val msg = raw?.trim().orEmpty()
    if (msg.isEmpty()) {
        return "Soft-fail error saving about. Check connection — Retry or Dismiss — @username, phone, wallet stay."
    }
    val lower = msg.lowercase(Locale.ROOT)
    return when {
        lower.contains("http") || lower.contains("profile_link") || lower.contains("website") ->
            "Soft-fail error — enter a valid http(s) website link, or leave it blank. Retry or Dismiss."
        // The digits are matched as plain text anywhere in the message.
        lower.contains("140") || ("about" in lower && "max" in lower) ->
            "Soft-fail error — about must be $ABOUT_MAX characters or fewer. Retry or Dismiss."
        lower.contains("network") || lower.contains("timeout") || lower.contains("unable to resolve") ->
            "Network soft-fail error — check connection — Retry or Dismiss (about/bio only)."
        else -> msg
    }
}

/**
 * Passes onBack to EditProfileBackIcon and invokes what it returns.
 */
@Composable
private fun backNavigationIcon(onBack: () -> Unit) = EditProfileBackIcon(onBack).invoke()
