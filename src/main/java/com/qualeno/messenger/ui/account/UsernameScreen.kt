/*
 * Renders a screen where the signed-in account claims or changes its public username, sees
 * availability while typing, copies or shares its profile link, and looks up another account by
 * username to message or open it. All state lives in remembered Compose variables: reload fills
 * the current name and own profile card, a draft-keyed effect validates locally and then asks the
 * server, and save sends the cleaned draft, going through a confirmation dialog when a name
 * already exists. Failures from loading, saving, lookup and chat start are rewritten by
 * friendlyUsernameError before display. The top-level helpers after it repeat the screen's local
 * logic over MutableState holders.
 */
package com.qualeno.messenger.ui.account

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Claim or change the public @username, look up other people by @username and share the profile link.
 * Load and save errors are shown as soft-fail messages with Retry / Dismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsernameScreen(
    auth: AuthRepository,
    chat: ChatRepository,
    onBack: () -> Unit,
    onOpenUser: (Long, String) -> Unit = { _, _ -> },
    onOpenChat: (String, String) -> Unit = { _, _ -> },
) {
    // Scope tied to this composition; every network call here runs in it, so leaving the screen
    // cancels pending loads, checks and saves.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Username the server last reported or accepted; null or blank means none has been claimed
    // yet, which switches labels to "Claim".
    var current by remember { mutableStateOf<String?>(null) }
    var draft by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Result of the latest availability check: null while unchecked or too short, true when free,
    // false when taken, invalid locally, or when the check failed.
    var available by remember { mutableStateOf<Boolean?>(null) }
    var sameAsCurrent by remember { mutableStateOf(false) }
    var reason by remember { mutableStateOf<String?>(null) }
    var suggestion by remember { mutableStateOf<String?>(null) }
    // Not cleared on draft changes, unlike reason and suggestion, so the last server hint stays
    // visible while the field is blank.
    var rulesHint by remember { mutableStateOf<String?>(null) }
    var myProfile by remember { mutableStateOf<UsernameProfileDto?>(null) }
    var shareUrl by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    // Starts true so the progress bar and disabled inputs show before the first reload finishes.
    var loadingMe by remember { mutableStateOf(true) }
    var meLoadFailed by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var checking by remember { mutableStateOf(false) }
    // Handle of the in-flight availability request, kept so the next draft change can cancel it
    // before the stale answer overwrites state.
    var checkJob by remember { mutableStateOf<Job?>(null) }
    var confirmChange by remember { mutableStateOf(false) }
    var lookup by remember { mutableStateOf("") }
    var lookedUp by remember { mutableStateOf<UsernameProfileDto?>(null) }

    // Normalizes the typed text the same way for validation, checking and saving, e.g. " @Bob "
    // becomes "bob".
    fun cleanedDraft(): String = draft.trim().removePrefix("@").lowercase()

    // Returns the first local rule the cleaned draft breaks, or null; the checks run in order, so
    // "1a" reports the length rule before the letter rule.
    fun localDraftIssue(): String? {
        val d = cleanedDraft()
        if (d.isEmpty()) return "Empty soft-fail — enter a username to claim (busy/error Retry OK)."
        if (d.length < 3) return "At least 3 characters"
        if (!d.first().isLetter()) return "Must start with a letter"
        // isLetterOrDigit is Unicode-aware, so accented letters and non-Latin digits pass this
        // check.
        if (!d.all { it.isLetterOrDigit() || it == '_' }) return "Letters, numbers, and underscores only"
        return null
    }

    // Server share text if present, otherwise "@name: link", otherwise just the link.
    fun sharePayload(profile: UsernameProfileDto?): String {
        // Link preference is the profile's share URL, then its deep link, then the stored
        // shareUrl; an empty string when none exists.
        val url = profile?.shareUrl ?: profile?.deepLink ?: shareUrl ?: ""
        // A non-blank server-provided share text wins outright and is returned unchanged.
        profile?.shareText?.takeIf { it.isNotBlank() }?.let { return it }
        val name = profile?.username ?: current
        return if (!name.isNullOrBlank() && url.isNotBlank()) {
            "Find me on Acme Chat as @$name: $url"
        } else {
            url
        }
    }

    // Loads the account's username and then its profile card in one coroutine, so the card request
    // always uses the freshly loaded name.
    fun reload() {
        scope.launch {
            loadingMe = true
            meLoadFailed = false
            runCatching { auth.me() }
                .onSuccess {
                    current = it.username
                    // Overwrites whatever the user typed with the server name, which also
                    // re-triggers the draft availability effect.
                    draft = it.username.orEmpty()
                    meLoadFailed = false
                    error = null
                }
                .onFailure {
                    meLoadFailed = true
                    // The error text is shown in the load-failure block, not the general error
                    // row, because that row hides itself while meLoadFailed is true.
                    error = friendlyUsernameError(it.message)
                }
            // When me() failed, current keeps its previous value, so an earlier loaded name still
            // gets its card refreshed.
            val u = current
            if (u.isNullOrBlank()) {
                myProfile = null
                shareUrl = null
            } else {
                runCatching { auth.profileByUsername(u) }
                    .onSuccess { resp ->
                        myProfile = resp.profile
                        shareUrl = resp.profile?.shareUrl ?: resp.profile?.deepLink
                    }
                    .onFailure {
                        // The card error is only reported when the name itself loaded; otherwise
                        // the load-failure message already covers it.
                        if (!meLoadFailed) {
                            reason = "Soft-fail · couldn’t load profile card. Retry below."
                        }
                    }
            }
            // Cleared after both requests so inputs stay disabled for the whole reload.
            loadingMe = false
        }
    }

    // Validates locally first and returns before any request, so invalid drafts only set error and
    // never toggle loading.
    fun save() {
        localDraftIssue()?.let {
            error = it
            return
        }
        loading = true
        error = null
        info = null
        scope.launch {
            // The draft is cleaned again inside the coroutine, reading its value at send time.
            runCatching { auth.setUsername(cleanedDraft()) }
                .onSuccess { resp ->
                    val u = resp.user?.username ?: cleanedDraft()
                    current = u
                    myProfile = resp.profile
                    shareUrl = resp.profile?.shareUrl ?: resp.profile?.deepLink
                    // Joins whichever of message and note are present; with neither, info becomes
                    // an empty string rather than null.
                    info = listOfNotNull(resp.message, resp.note).joinToString("\n")
                    available = true
                    sameAsCurrent = true
                    // Setting draft to the saved name only re-runs the check effect if the text
                    // actually changes, e.g. "@Alice" becoming "alice".
                    draft = current ?: ""
                }
                .onFailure { error = friendlyUsernameError(it.message) }
            loading = false
        }
    }

    // Read during composition, so it is recomputed each time draft changes.
    val draftBlank = cleanedDraft().isEmpty()

    // Keyed on Unit so the initial reload runs once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { reload() }

    // Runs on each draft change; Compose cancels the previous run of this effect, but the check
    // job lives in scope, so it is cancelled by hand here.
    LaunchedEffect(draft) {
        checkJob?.cancel()
        available = null
        sameAsCurrent = false
        reason = null
        suggestion = null
        val d = cleanedDraft()
        val localIssue = localDraftIssue()
        // Drafts of zero to two characters stop here with available still null, so the field is
        // not marked as an error while the user is still typing.
        if (d.length < 3) {
            checking = false
            return@LaunchedEffect
        }
        // Longer drafts that break a local rule, e.g. "9abc", are marked unavailable without
        // contacting the server.
        if (localIssue != null) {
            checking = false
            available = false
            reason = localIssue
            return@LaunchedEffect
        }
        checking = true
        // Launched in the screen scope rather than the effect's, so the result survives
        // recomposition until the next draft change cancels it.
        checkJob = scope.launch {
            runCatching { auth.checkUsername(d) }
                .onSuccess {
                    available = it.available
                    // Treated as "current" only when the server also says it is available, so
                    // sameAsCurrent never pairs with an unavailable result.
                    sameAsCurrent = it.available == true && it.sameAsCurrent == true
                    reason = it.reason
                    suggestion = it.suggestion
                    rulesHint = it.rulesHint
                }
                .onFailure {
                    // runCatching also catches cancellation; rethrowing stops a cancelled check
                    // from marking the newer draft as unavailable.
                    if (it is CancellationException) throw it
                    available = false
                    reason = "Couldn’t check availability"
                }
            checking = false
        }
    }

    Scaffold(
        topBar = { TopAppBar(
            title = { Text("Username") },
            navigationIcon = { TextButton(onClick = onBack) { Text("Back") } }
        ) },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Claim an @username so people can find you and start a chat from your public link. " +
                    "Soft-fail empty/busy/error OK — Retry or Dismiss on load or claim errors. " +
                    "Changing it does not affect your phone, recovery email, about, website link, wallet, or linked devices.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            // One shared bar covers the initial load, saves and lookups, and availability checks.
            if (loadingMe || loading || checking) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }

            if (loadingMe) {
                Text(
                    "Busy · Loading username…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Shown only after loading ends; Dismiss clears the flag so any remaining error falls
            // back to the general error row.
            if (meLoadFailed && !loadingMe) {
                Text(
                    error ?: "Soft-fail · couldn’t load username (empty/busy/error). Check connection — Retry or Dismiss.",
                    color = MaterialTheme.colorScheme.error,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedButton(onClick = { reload() }, enabled = !loading) {
                        Text(if (loadingMe) "Loading…" else "Retry")
                    }
                    TextButton(
                        onClick = {
                            error = null
                            meLoadFailed = false
                        },
                        enabled = !loading,
                    ) { Text("Dismiss") }
                }
            }

            // The own card gets no message or open action, only copy and share.
            myProfile?.let { p ->
                UsernameProfileCard(
                    dto = p,
                    onShare = { shareText(context, sharePayload(p)) },
                    onCopy = { text ->
                        copyText(context, text)
                        info = "Link copied."
                    },
                )
            }

            // Heading and the action button both switch between claim and change wording based on
            // whether a name exists.
            Text(if (current.isNullOrBlank()) "Claim username" else "Change username", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)

            if (current.isNullOrBlank() && !loadingMe) {
                Text(
                    "Empty soft-fail OK — no @username yet. Claim one to get a shareable profile link (busy/error Retry OK).",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            current?.let { Text("Current: @$it", fontWeight = FontWeight.Medium) }

            OutlinedTextField(
                value = draft,
                onValueChange = {
                    draft = it
                    error = null
                },
                label = { Text("Username") },
                prefix = { Text("@") },
                supportingText = {
                    when {
                        // Branch order matters: a blank draft shows only the hint, and "Checking…"
                        // hides any stale result until the new one arrives.
                        draftBlank -> rulesHint?.let { Text(it) }
                        checking -> Text("Checking…")
                        sameAsCurrent -> Text("This is your current username")
                        available == true -> Text("Available")
                        else -> (reason ?: rulesHint)?.let { Text(it) }
                    }
                },
                isError = available == false || (error != null && draftBlank),
                enabled = !loading && !loadingMe,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            // Picking the suggestion replaces the draft, which triggers a fresh availability check
            // for it.
            suggestion?.let { s ->
                OutlinedButton(onClick = { draft = s }, enabled = !loading) { Text("Use $s") }
            }

            // Suppressed while the load-failure block is showing so the same error text never
            // appears twice.
            error?.takeIf { !meLoadFailed }?.let { e ->
                Text(e, color = MaterialTheme.colorScheme.error)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = { error = null }, enabled = !loading && !checking) { Text("Dismiss") }
                }
            }

            info?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

            // Decides the action by state in order: a failed check copies its reason into error,
            // an unchanged name does nothing, an existing name asks for confirmation, and
            // otherwise saves at once.
            Button(
                onClick = {
                    when {
                        checking -> Unit
                        // With no server reason, the local rule message is used, e.g. "Must start
                        // with a letter".
                        available == false -> error = reason ?: localDraftIssue()
                        sameAsCurrent -> Unit
                        // A null availability, such as a two-letter draft, reaches save(), whose
                        // local validation then sets the error.
                        !current.isNullOrBlank() -> confirmChange = true
                        else -> save()
                    }
                },
                enabled = !loading && !loadingMe && !checking,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    when {
                        loading -> "Saving…"
                        current.isNullOrBlank() -> "Claim"
                        else -> "Change"
                    }
                )
            }

            // Prefers the profile's share URL over the stored shareUrl, which may hold a deep link
            // instead.
            val profileLink = myProfile?.shareUrl ?: shareUrl
            if (!profileLink.isNullOrBlank()) {
                Text("Public profile link", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                Text(
                    profileLink,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The deep link is listed separately as an extra line under the public link.
                myProfile?.deepLink?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        "App link · $it",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                    OutlinedButton(
                        onClick = {
                            copyText(context, profileLink)
                            info = "Link copied."
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !loading,
                    ) { Text("Copy link") }
                    OutlinedButton(
                        onClick = { shareText(context, sharePayload(myProfile)) },
                        modifier = Modifier.weight(1f),
                        enabled = !loading,
                    ) { Text("Share") }
                }
            } else if (current.isNullOrBlank() && !loadingMe) {
                // Shown only once loading has finished and no name exists, so it does not flash
                // during the initial load.
                Text(
                    "Empty soft-fail — no profile link yet. Claim a username to unlock /m/u/… share URL.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            HorizontalDivider(Modifier.padding(vertical = 4.dp))

            Text("Find someone by @username", fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = lookup,
                onValueChange = {
                    lookup = it
                    lookedUp = null
                    error = null
                },
                label = { Text("@username") },
                supportingText = {
                    if (lookup.isBlank()) Text("Enter an exact @username.")
                },
                enabled = !loading,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Sends the lookup text trimmed and without a leading "@", but not lowercased, unlike
            // the claim draft.
            Button(
                onClick = {
                    scope.launch {
                        loading = true
                        error = null
                        info = null
                        // Lookup shares loading and error with the claim section, so a search also
                        // disables the claim controls.
                        runCatching { auth.profileByUsername(lookup.trim().removePrefix("@")) }
                            .onSuccess { lookedUp = it.profile }
                            .onFailure {
                                lookedUp = null
                                error = friendlyUsernameError(it.message)
                            }
                        loading = false
                    }
                },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (loading) "Searching…" else "Find") }

            // A lookup result can be messaged unless the server says canMessage is false or marks
            // it as the caller; a missing canMessage counts as allowed.
            lookedUp?.let { p ->
                UsernameProfileCard(
                    dto = p,
                    onShare = { shareText(context, sharePayload(p)) },
                    onCopy = { text ->
                        copyText(context, text)
                        info = "Link copied."
                    },
                    onMessage = if (p.canMessage != false && p.isSelf != true) {
                        {
                            // Falls back to the typed lookup text when the profile carries no
                            // username.
                            val t = p.username ?: lookup.trim().removePrefix("@")
                            loading = true
                            error = null
                            info = null
                            scope.launch {
                                // On success opens the conversation, titled "@name" when the
                                // server sends no title.
                                runCatching { chat.startDirect(username = t) }
                                    .onSuccess { conv -> onOpenChat(conv.uuid, conv.title ?: "@$t") }
                                    .onFailure { error = friendlyUsernameError(it.message) }
                                loading = false
                            }
                        }
                    } else {
                        null
                    },
                    onOpen = {
                        p.id?.let { onOpenUser(it, p.username ?: p.name ?: "Chat") }
                    },
                )
            }
        }
    }

    // Shown only for changing an existing name; first claims skip it and save directly.
    if (confirmChange) {
        // Outside taps or back are ignored while a save is running, so the dialog cannot close
        // mid-save that way.
        AlertDialog(
            onDismissRequest = { if (!loading) confirmChange = false },
            title = { Text("Change username?", fontWeight = FontWeight.SemiBold) },
            text = {
                Column {
                    // Built from the cleaned draft, so the dialog shows exactly the name that save
                    // will send.
                    Text(
                        "Your public handle will change from @$current to @${cleanedDraft()}. " +
                            "Old share links with @$current will stop working. " +
                            "Phone, recovery email, about, website link, wallet, and linked devices stay the same.",
                    )
                    if (loading) {
                        Spacer(Modifier.height(8.dp))
                        LinearProgressIndicator(Modifier.fillMaxWidth())
                        Text(
                            "Busy · Saving…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmChange = false
                        save()
                    },
                    enabled = !loading,
                ) { Text(if (loading) "Saving…" else "Confirm") }
            },
            dismissButton = {
                TextButton(onClick = { confirmChange = false }, enabled = !loading) { Text("Cancel") }
            },
        )
    }
}

/**
 * Draws one profile card with optional message and open buttons; copy and share appear only when
 * the profile has a share URL or deep link.
 */
@Composable
private fun UsernameProfileCard(
    dto: UsernameProfileDto,
    onShare: (String) -> Unit,
    onCopy: (String) -> Unit,
    onMessage: (() -> Unit)? = null,
    onOpen: (() -> Unit)? = null,
) {
    // Title falls back through card title, display name and username display, ending at "Profile".
    val title = dto.cardTitle ?: dto.name ?: dto.usernameDisplay ?: "Profile"
    val sub = dto.cardSubtitle ?: dto.usernameDisplay
    // Share URL is preferred; the deep link is used only when no share URL exists.
    val link = dto.shareUrl ?: dto.deepLink
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(
            Modifier.size(64.dp).clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Person, null, Modifier.size(36.dp), tint = MaterialTheme.colorScheme.onPrimary)
        }
        dto.headline?.let {
            Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        }
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        sub?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
        }
        dto.about?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        dto.profileLink?.takeIf { it.isNotBlank() }?.let {
            Text("Website · $it", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
        }
        dto.shareUrl?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(4.dp))
        if (onMessage != null) {
            Button(onClick = onMessage, modifier = Modifier.fillMaxWidth()) { Text("Message") }
        }
        // Needs both a callback and an id, so callers may pass onOpen unconditionally.
        if (onOpen != null && dto.id != null) {
            OutlinedButton(onClick = onOpen, modifier = Modifier.fillMaxWidth()) { Text("Open") }
        }
        if (!link.isNullOrBlank()) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                OutlinedButton(onClick = { onCopy(link) }, modifier = Modifier.weight(1f)) {
                    Text("Copy link")
                }
                OutlinedButton(
                    onClick = { onShare(dto.shareText?.takeIf { it.isNotBlank() } ?: link) },
                    modifier = Modifier.weight(1f),
                ) { Text("Share") }
            }
        }
    }
}

/**
 * Hands plain text to the system share sheet through a chooser, so the user picks the target app
 * each time.
 */
internal fun shareText(context: Context, text: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, "Share username"))
}

internal fun copyText(context: Context, text: String) {
    // Replaces the clipboard's primary clip with the text under a fixed label.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("username_link", text))
}

/**
 * Maps raw error messages to user-facing text by case-insensitive substring checks, returning the
 * trimmed raw message when nothing matches.
 */
internal fun friendlyUsernameError(raw: String?): String {
    val msg = raw?.trim().orEmpty()
    // Null, empty or whitespace-only messages get a generic save-failure text.
    if (msg.isEmpty()) {
        return "Soft-fail updating username (empty/busy/error). Retry or Dismiss — phone, recovery email, and wallet stay."
    }
    // Earlier branches win: "404 not found" gives the no-account text, and "must start with a
    // letter, at least 3 characters" gives the start-with-letter text, not the length one.
    val lower = msg.lowercase()
    return when {
        "not found" in lower || "404" in lower ->
            "Soft-fail · no account matches that @username."
        "taken" in lower -> "That username is taken. Try a suggestion."
        "reserved" in lower -> "That username is reserved. Choose another."
        "start with a letter" in lower -> "Username must start with a letter."
        "at least" in lower || "characters" in lower -> "Use 3–30 characters · start with a letter."
        "underscore" in lower || "letters, numbers" in lower ->
            "Use only letters, numbers, and underscores."
        "network" in lower || "timeout" in lower ||
            "unable to resolve" in lower || "failed to connect" in lower ->
            "Network soft-fail. Check connection and retry (@username only)."
        else -> msg
    }
}

/** [UsernameScreen]'s normalized draft over a state holder: "  @Alice_1 " becomes "alice_1". */
internal fun cleanedDraft(draft: MutableState<String>): String = draft.value.trim().removePrefix("@").lowercase()

/** [UsernameScreen]'s local draft rules over a state holder; null when the draft passes them. */
internal fun localDraftIssue(draft: MutableState<String>): String? {
    // Same ordered rules as the screen's local version, e.g. "  _ab" fails on the first letter and
    // "ab-c" on the character set.
    val d = cleanedDraft(draft)
    if (d.isEmpty()) return "Empty soft-fail — enter a username to claim (busy/error Retry OK)."
    if (d.length < 3) return "At least 3 characters"
    if (!d.first().isLetter()) return "Must start with a letter"
    if (!d.all { it.isLetterOrDigit() || it == '_' }) return "Letters, numbers, and underscores only"
    return null
}

/** [UsernameScreen]'s share text: server share text, else "@name: link", else the link. */
internal fun shareUsernamePayload(profile: UsernameProfileDto?, shareUrl: String?, current: String?): String {
    // Same link order as the screen: profile share URL, profile deep link, then the passed
    // shareUrl, else empty.
    val url = profile?.shareUrl ?: profile?.deepLink ?: shareUrl ?: ""
    profile?.shareText?.takeIf { it.isNotBlank() }?.let { return it }
    val name = profile?.username ?: current
    return if (!name.isNullOrBlank() && url.isNotBlank()) "Find me on Acme Chat as @$name: $url" else url
}

/**
 * Unwraps the state holders and delegates to shareUsernamePayload.
 */
internal fun sharePayload(shareUrl: MutableState<String>, current: MutableState<String>, profile: UsernameProfileDto): String =
    shareUsernamePayload(profile, shareUrl.value, current.value)

/** [UsernameScreen]'s save over its state holders: claims the cleaned draft and shows the result. */
internal fun saveUsername(
    scope: CoroutineScope,
    draft: MutableState<String>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    info: MutableState<String?>,
    auth: AuthRepository,
    current: MutableState<String?>,
    myProfile: MutableState<UsernameProfileDto?>,
    shareUrl: MutableState<String?>,
    available: MutableState<Boolean?>,
    sameAsCurrent: MutableState<Boolean>,
) {
    // An invalid draft only sets error; nothing is launched and loading stays unchanged.
    localDraftIssue(draft)?.let {
        error.value = it
        return
    }
    // Flags are set before launching, so the UI disables inputs in the same frame as the tap.
    loading.value = true
    error.value = null
    info.value = null
    scope.launch {
        runCatching { auth.setUsername(cleanedDraft(draft)) }
            .onSuccess { resp ->
                val u = resp.user?.username ?: cleanedDraft(draft)
                current.value = u
                myProfile.value = resp.profile
                shareUrl.value = resp.profile?.shareUrl ?: resp.profile?.deepLink
                // Empty string, not null, when the response has neither message nor note.
                info.value = listOfNotNull(resp.message, resp.note).joinToString("\n")
                available.value = true
                sameAsCurrent.value = true
                // Resets the draft to the saved name so the field matches what the server stored.
                draft.value = current.value ?: ""
            }
            .onFailure { error.value = friendlyUsernameError(it.message) }
        // Cleared after either outcome so the controls re-enable.
        loading.value = false
    }
}

/** [UsernameScreen]'s reload over its state holders: the account's username, then its profile card. */
internal fun reload(
    scope: CoroutineScope,
    loadingMe: MutableState<Boolean>,
    meLoadFailed: MutableState<Boolean>,
    auth: AuthRepository,
    current: MutableState<String?>,
    draft: MutableState<String>,
    error: MutableState<String?>,
    myProfile: MutableState<UsernameProfileDto?>,
    shareUrl: MutableState<String?>,
    reason: MutableState<String?>,
) {
    // Name first, then profile, in one coroutine, so the card lookup uses the name just loaded.
    scope.launch {
        loadingMe.value = true
        meLoadFailed.value = false
        runCatching { auth.me() }
            .onSuccess {
                current.value = it.username
                // A missing username leaves an empty draft.
                draft.value = it.username.orEmpty()
                meLoadFailed.value = false
                error.value = null
            }
            .onFailure {
                meLoadFailed.value = true
                error.value = friendlyUsernameError(it.message)
            }
        // After a failed me(), this is the previously held name, which may be null.
        val u = current.value
        if (u.isNullOrBlank()) {
            myProfile.value = null
            shareUrl.value = null
        } else {
            runCatching { auth.profileByUsername(u) }
                .onSuccess { resp ->
                    myProfile.value = resp.profile
                    shareUrl.value = resp.profile?.shareUrl ?: resp.profile?.deepLink
                }
                .onFailure {
                    // Only set when the name loaded, since otherwise the name error already
                    // explains the failure.
                    if (!meLoadFailed.value) reason.value = "Soft-fail · couldn’t load profile card. Retry below."
                }
        }
        // Cleared after both steps, whatever their outcome.
        loadingMe.value = false
    }
}
