/*
 * A Compose dialog for choosing who can see the user's status updates: My contacts, My contacts
 * except chosen people, Only chosen people, Nobody, and a legacy Everyone option that appears only
 * when it is already the stored choice. On first composition `reload` reads the current audience
 * from `auth.me()` and then the friend list from `social`, writing both into remembered state that
 * holds the draft. `save` writes that draft back, either through `StatusRepository` or through the
 * auth profile plus the chat except/only calls, and then calls `onDismiss`. The flags `loading`,
 * `busy`, `loadError`, `softWarn`, `error` and `lastFailKind` together decide which banner shows,
 * which retry it replays and whether the controls are enabled. The internal top-level functions
 * repeat `dismissHonesty`, `selectMode`, `reload` and `save` over `MutableState` holders; their
 * reload requires a non-null social repository, and their save goes only through
 * `StatusRepository`.
 */
package com.qualeno.messenger.ui.status

import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendPeerDto

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Status privacy picker:
 * My contacts (default) · My contacts except… · Only share with… · Nobody.
 * Legacy `everyone` is only shown when it is already the selected audience.
 */
@Composable
fun StatusPrivacySheet(
    auth: AuthRepository,
    chat: ChatRepository,
    social: SocialRepository?,
    prefs: SettingsPrefs,
    statuses: StatusRepository? = null,
    onDismiss: () -> Unit,
) {
    // Holds one of the normalized keys "contacts", "contacts_except", "contacts_only", "nobody" or
    // "everyone". `reload` maps server and legacy spellings onto these keys, and `save` maps them
    // back before sending.
    var selectedMode by remember { mutableStateOf("contacts") }
    // The except picks and the only picks are kept in separate sets, so switching between the two
    // modes keeps both drafts. Only the set that matches the active mode is sent on save.
    var exceptSelected by remember { mutableStateOf(setOf<Long>()) }
    var onlySelected by remember { mutableStateOf(setOf<Long>()) }
    // Holds only peers with a non-null id, because `reload` filters out the rest. Picker rows and
    // Select all therefore always have an id to work with.
    var friends by remember { mutableStateOf<List<FriendPeerDto>>(emptyList()) }
    var contactQuery by remember { mutableStateOf("") }
    // Starts as true so the first frame shows the spinner and Save stays disabled until the
    // launched `reload` finishes.
    var loading by remember { mutableStateOf(true) }
    // Hard-block error. While it is non-null the mode list is hidden and `canSave` is false; Retry
    // or Dismiss are the only ways out.
    var loadError by remember { mutableStateOf<String?>(null) }
    /** Non-blocking — contacts/save hiccup but audience load succeeded (or we're retrying). */
    var softWarn by remember { mutableStateOf<String?>(null) }
    // True from the moment Save is tapped until its coroutine ends. It locks every control,
    // disables Cancel and stops outside-tap dismissal.
    var busy by remember { mutableStateOf(false) }
    // Inline error shown under the modes with a "Try again" button that calls `save`.
    var error by remember { mutableStateOf<String?>(null) }
    // Success text. It is set just before `onDismiss` is called, so it shows only if the dialog
    // stays composed after that call.
    var flash by remember { mutableStateOf<String?>(null) }
    // Becomes true at the end of every `reload`, whatever the outcome. It separates the first
    // load, where failures hard-block, from later refreshes, where failures only soft-warn.
    var loadedOnce by remember { mutableStateOf(false) }
    /** Which failure the retry affordance should replay: load vs save. */
    var lastFailKind by remember { mutableStateOf<String?>(null) }
    // Scope tied to this composition; coroutines from `reload` and `save` are cancelled when the
    // dialog leaves composition.
    val scope = rememberCoroutineScope()

    // Clears all three banners and the retry kind, but leaves `flash`, `busy`, `loading` and the
    // draft untouched, and does not reload. After it clears a first-load `loadError`, the mode
    // list appears showing the initial "contacts" default.
    fun dismissHonesty() {
        loadError = null
        softWarn = null
        error = null
        lastFailKind = null
    }

    // Loads the audience first and then the contacts. Failures are captured rather than thrown, so
    // the contacts load still runs after an audience failure, and each failure decides between a
    // hard block and a soft warning.
    fun reload() {
        scope.launch {
            // Read before this run sets `loadedOnce`, because every branch below depends on
            // whether this is the first load or a refresh.
            val wasLoaded = loadedOnce
            loading = true
            softWarn = null
            // Only hard-block while audience has never loaded; on refresh keep choices visible.
            if (!wasLoaded) loadError = null
            error = null
            // Only refreshes wait 40 ms, so the "Refreshing audience…" row has time to show. The
            // first load starts its network call at once.
            if (wasLoaded) delay(40)
            // `runCatching` keeps a throw from `auth.me()` inside `meRes`, so the friends request
            // below is still made.
            val meRes = runCatching { auth.me() }
            // The server's `statusPrivacy` wins, and `prefs.statusAudience` is used only when it
            // is null. Example: server null and prefs "only" gives "contacts_only"; server
            // "except" gives "contacts_except"; any unknown string falls back to "contacts".
            meRes.onSuccess { me ->
                selectedMode = when (me.statusPrivacy ?: prefs.statusAudience) {
                    "except", "contacts_except" -> "contacts_except"
                    "nobody" -> "nobody"
                    "only", "contacts_only" -> "contacts_only"
                    "everyone" -> "everyone"
                    else -> "contacts"
                }
                // Null lists from the server become empty sets, so the `isNotEmpty` checks below
                // never see null.
                exceptSelected = (me.statusPrivacyExcept ?: emptyList()).toSet()
                onlySelected = (me.statusPrivacyOnly ?: emptyList()).toSet()
                // A plain "contacts" mode with stored except ids is promoted. Example:
                // statusPrivacy "contacts" with except [7, 9] gives "contacts_except" with two
                // picks.
                if (selectedMode == "contacts" && exceptSelected.isNotEmpty()) {
                    selectedMode = "contacts_except"
                }
                // This check runs after the except check. If both lists are non-empty, except
                // wins, because the mode is no longer "contacts" when this line runs.
                if (selectedMode == "contacts" && onlySelected.isNotEmpty()) {
                    selectedMode = "contacts_only"
                }
                // A successful audience read also clears a hard error left by an earlier
                // first-load failure.
                loadError = null
                // Auth load recovered — clear only load-kind retry (save errors stay meaningful).
                if (lastFailKind == "load") lastFailKind = null
            }
            // The retry kind becomes "load", so the soft-warning button replays `reload` rather
            // than `save`.
            meRes.onFailure { t ->
                lastFailKind = "load"
                // On a refresh the current draft stays on screen with a soft warning. Only the
                // first load turns the failure into a hard block.
                if (wasLoaded) {
                    // Refresh failed: keep the draft visible and only soft-warn.
                    softWarn = "Couldn't refresh audience · showing last settings"
                    loadError = null
                } else {
                    // A blank message from `ApiError.message` is replaced with a fixed fallback,
                    // so the hard-block banner always has text.
                    loadError = ApiError.message(t).ifBlank { "Couldn't load audience" }
                }
            }
            // Copied into a local `val` so the null check below smart-casts it for `friends()`.
            val repo = social
            // Without a social repository the friends list is never fetched and stays empty, so
            // the except/only pickers have no rows.
            if (repo == null) {
                // This hint appears only when the audience loaded. The elvis keeps an existing
                // warning, so a refresh failure message takes precedence over the hint.
                if (meRes.isSuccess && friends.isEmpty()) {
                    // No social repository: contact picker unavailable — soft hint only.
                    softWarn = softWarn ?: "Contacts list unavailable · Except / Only share need friends."
                }
                // These must be set before the early return; otherwise `loading` would stay true
                // and Save would stay disabled.
                loadedOnce = true
                loading = false
                return@launch
            }
            // The friends request runs whether or not `auth.me()` succeeded.
            runCatching { repo.friends() }
                .onSuccess { list ->
                    friends = list.mapNotNull { it.peer }.filter { it.id != null }
                }
                .onFailure { t ->
                    // Partial degradation: contacts failed but /me may have loaded.
                    lastFailKind = lastFailKind ?: "load"
                    // Overwrites any audience-refresh warning from above. The wording depends on
                    // whether an older list is still shown: a non-empty previous list gets
                    // "showing last list", an empty one gets the error message.
                    softWarn = if (friends.isNotEmpty()) {
                        "Couldn't refresh contacts · showing last list"
                    } else {
                        "Couldn't load contacts · ${ApiError.message(t)}"
                    }
                    if (meRes.isFailure && friends.isEmpty() && !wasLoaded && loadError == null) {
                        loadError = "Couldn’t load contacts: ${ApiError.message(t)}"
                    }
                }
            // Marks the sheet as loaded and ends the spinner after both requests, whatever either
            // returned.
            loadedOnce = true
            loading = false
        }
    }

    // Runs once each time the dialog enters composition. `reload` launches into `scope`, so this
    // effect's own coroutine finishes right away.
    LaunchedEffect(Unit) { reload() }

    // Falls back from nickname to name to "User <id>", treating blank strings as missing. Example:
    // nickname " ", name null, id 42 gives "User 42".
    fun labelFor(p: FriendPeerDto): String =
        p.nickname?.takeIf { it.isNotBlank() } ?: p.name?.takeIf { it.isNotBlank() } ?: "User ${p.id}"

    // Recomputed only when `friends` or the query change. The trimmed query is matched as a
    // case-insensitive substring of nickname or name; the "User <id>" fallback label is not
    // searched, so a peer with neither field matches only an empty query.
    val filteredFriends = remember(friends, contactQuery) {
        val q = contactQuery.trim()
        if (q.isBlank()) friends
        else friends.filter { p ->
            (p.nickname ?: "").contains(q, ignoreCase = true) ||
                (p.name ?: "").contains(q, ignoreCase = true)
        }
    }

    // Snapshot of the mode for this composition. Click lambdas below capture it, so they act on
    // the mode shown when they were created.
    val mode = selectedMode
    val needsFriends = mode == "contacts_except" || mode == "contacts_only"
    val exceptCount = exceptSelected.size
    val onlyCount = onlySelected.size
    // Selection count always matches the active picker — switching Except ↔ Only must not reuse the old list.
    val pickerCount = when (mode) {
        "contacts_except" -> exceptCount
        "contacts_only" -> onlyCount
        else -> 0
    }
    val hasRosterError = loadError != null
    val actionsLocked = busy
    // Except / Only need at least one picked contact before saving.
    val blockedByPicker =
        !needsFriends || pickerCount > 0
    // `blockedByPicker` is true when the picker requirement is met: either the mode needs no picks
    // or the active set has at least one. Example: "contacts_only" with zero picks makes it false,
    // so Save is disabled even when nothing else blocks.
    val canSave = !actionsLocked && !loading && !hasRosterError &&
        blockedByPicker
    // The same locks as `canSave` without the picker rule, so mode rows and checkboxes stay usable
    // while no contact is picked yet.
    val interactive = !actionsLocked && !loading && !hasRosterError
    // Counts come from the active mode's own set, with singular text at exactly 1. Example: except
    // mode with 3 picks gives "Hidden from 3 contacts".
    val summarySubtitle = when {
        mode == "contacts_except" -> when (exceptCount) {
            0 -> "Pick contacts to hide from"
            1 -> "Hidden from 1 contact"
            else -> "Hidden from $exceptCount contacts"
        }
        mode == "nobody" -> "Nobody can see your status updates"
        mode == "everyone" -> "Everyone can see your status updates"
        mode == "contacts_only" -> when (onlyCount) {
            0 -> "Pick contacts to share with"
            1 -> "Shared with 1 contact only"
            else -> "Shared with $onlyCount contacts only"
        }
        else -> "My contacts can see your status updates"
    }

    // Taps are ignored while saving or loading. Both selection sets are kept, so switching back to
    // a picker mode shows its earlier picks.
    fun selectMode(m: String) {
        if (actionsLocked || loading) return
        selectedMode = m
        error = null
        flash = null
    }

    // Checks the locks synchronously, then sends the draft in a coroutine. Success dismisses the
    // dialog; failure keeps the draft and records "save" as the retry kind.
    fun save() {
        if (actionsLocked || loading) return
        // Only the two picker modes get a specific message here. Any other reason `canSave` is
        // false, such as a hard load error, leaves `error` as it was.
        if (!canSave) {
            error = when {
                selectedMode == "contacts_except" -> "Select at least one contact to hide from."
                selectedMode == "contacts_only" -> "Select at least one contact to share with."
                else -> error
            }
            return
        }
        // Set before launching, so a second tap returns at the `actionsLocked` check and Save is
        // disabled while the request runs.
        busy = true
        error = null
        softWarn = null
        flash = null
        // Clear stale retries; save failure sets save-kind below so banner Retry replays Save.
        lastFailKind = null
        scope.launch {
            // Brief yield so the saving row shows before the network call.
            delay(80)
            // Every network step and the prefs write run inside one `runCatching`, so a throw from
            // any of them goes to `onFailure` and `busy` is still reset below.
            runCatching {
                // Maps the draft back to a server key; anything unrecognized is sent as
                // "contacts".
                val mode = when (selectedMode) {
                    "contacts_except" -> "contacts_except"
                    "nobody" -> "nobody"
                    "everyone" -> "everyone"
                    "contacts_only" -> "contacts_only"
                    else -> "contacts"
                }
                // Prefs keep only the coarse mode: except and only are stored as "contacts".
                // `reload` can then recover them only through non-empty server lists. This write
                // happens before the network call, so it stays even if the call fails.
                prefs.statusAudience = when (mode) {
                    "contacts_except", "contacts_only" -> "contacts"
                    else -> mode
                }
                // Prefer the StatusRepository path when available.
                if (statuses != null) {
                    // Only the list for the active mode is sent, sorted; the other list is sent
                    // empty. Example: only-mode picks {9, 3} send only = [3, 9] and except = [].
                    statuses.updatePrivacyAudience(
                        mode = mode,
                        except = if (mode == "contacts_except") exceptSelected.toList().sorted() else emptyList(),
                        only = if (mode == "contacts_only") onlySelected.toList().sorted() else emptyList(),
                    )
                } else {
                    // Without a status repository, the current profile is fetched so its other
                    // fields can be sent back unchanged with the new `statusPrivacy`. A missing
                    // nickname and name become "User", and a missing visibility becomes "public".
                    val me = auth.me()
                    auth.updatePrivacyProfile(
                        nickname = me.nickname ?: me.name ?: "User",
                        phone = me.phone,
                        visibility = me.visibility ?: "public",
                        countryCode = me.countryCode,
                        city = me.city,
                        area = me.area,
                        industrySlug = me.industrySlug,
                        statusPrivacy = mode,
                    )
                    // The lists are written after the profile update. If the profile call throws,
                    // the lists are not touched; if a list call throws afterwards, the new mode is
                    // already sent but the lists are not.
                    when (selectedMode) {
                        "contacts_except" ->
                            chat.updateStatusPrivacyExcept(exceptSelected.toList().sorted())
                        "contacts_only" ->
                            chat.updateStatusPrivacyOnly(onlySelected.toList().sorted())
                        else -> {
                            // Modes without a picker clear both server lists, so no earlier except
                            // or only picks remain stored.
                            chat.updateStatusPrivacyExcept(emptyList())
                            chat.updateStatusPrivacyOnly(emptyList())
                        }
                    }
                }
            }.onSuccess {
                // `onDismiss` is called right after, so this text shows only if the caller keeps
                // the dialog composed.
                flash = "Audience saved"
                lastFailKind = null
                onDismiss()
            }.onFailure { t ->
                lastFailKind = "save"
                // A blank message from `ApiError.message` falls back to a fixed text; it is used
                // only in the inline-error branch below.
                val msg = ApiError.message(t).ifBlank { "Couldn't save audience" }
                // Draft already reflects choices — keep it; soft-warn like refresh failures.
                if (loadedOnce) {
                    softWarn = "Couldn't save · draft kept (audience unchanged on server)"
                    error = null
                } else {
                    error = msg
                    softWarn = null
                }
            }
            // Runs after either outcome, because the failure stays inside `runCatching`, so the
            // controls always unlock.
            busy = false
        }
    }

    // Back presses and outside taps are ignored while a save is running.
    val dismissGuarded = {
        if (!busy) onDismiss()
    }

    AlertDialog(
        onDismissRequest = dismissGuarded,
        title = { Text("Status privacy") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // Fixed note shown at the top of the dialog in every state.
                Text(
                    "After Save, new status posts follow this audience (server). People already " +
                        "viewing an open status aren’t kicked out mid-view.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                // Explicit header block — loading, load error, and soft refresh warnings stay readable.
                if (loading) {
                    // While loading, this row replaces the banners and the mode list, so nothing
                    // can be edited mid-load.
                    Row(
                        modifier = Modifier.padding(vertical = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                        )
                        Text(
                            if (loadedOnce) "Refreshing audience…" else "Loading audience…",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                } else {
                    // First-load failure: the mode list below is hidden. Retry runs the whole load
                    // again, and Dismiss clears the error and shows the modes with their initial
                    // defaults.
                    loadError?.let { err ->
                        Text(
                            err,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.padding(bottom = 4.dp),
                        )
                        Row(
                            modifier = Modifier.padding(bottom = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            TextButton(
                                onClick = { reload() },
                                enabled = !actionsLocked,
                            ) { Text("Retry") }
                            TextButton(
                                onClick = { dismissHonesty() },
                                enabled = !actionsLocked,
                            ) { Text("Dismiss") }
                        }
                    }
                    // Refresh or partial contacts failure — modes stay tappable (draft preserved)
                    softWarn?.takeIf { loadError == null }?.let { warn ->
                        Text(
                            warn,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.tertiary,
                            modifier = Modifier.padding(bottom = 4.dp),
                        )
                        // Shown only when there is no hard error, so the two banners never appear
                        // at once.
                        Row(
                            modifier = Modifier.padding(bottom = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // Replays the operation that failed: save or reload.
                            TextButton(
                                onClick = {
                                    when (lastFailKind) {
                                        "save" -> if (canSave) save() else reload()
                                        else -> reload()
                                    }
                                },
                                enabled = !actionsLocked,
                            ) {
                                // The label follows `lastFailKind`: no kind recorded gives a plain
                                // "Refresh".
                                Text(
                                    when (lastFailKind) {
                                        "save" -> "Try save again"
                                        "load" -> "Retry refresh"
                                        else -> "Refresh"
                                    },
                                )
                            }
                            TextButton(
                                onClick = { dismissHonesty() },
                                enabled = !actionsLocked,
                            ) { Text("Dismiss") }
                        }
                    }

                    // The modes and the picker render only without a hard error. This matches
                    // `canSave` and `interactive`, which are false in that state anyway.
                    if (loadError == null) {
                        // Dim modes while saving.
                        Column(
                            modifier = Modifier.alpha(if (actionsLocked) 0.55f else 1f),
                        ) {
                            Text(
                                "Who can see my status updates",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(bottom = 4.dp),
                            )
                            // Red while a picker mode has no picks, matching the rule that
                            // disables Save.
                            Text(
                                summarySubtitle,
                                style = MaterialTheme.typography.labelMedium,
                                color = if (needsFriends && pickerCount == 0) {
                                    MaterialTheme.colorScheme.error
                                } else {
                                    MaterialTheme.colorScheme.primary
                                },
                                modifier = Modifier.padding(bottom = 8.dp),
                            )

                            // Arguments are label, hint and selected in that order; the trailing
                            // lambda is the click handler.
                            PrivacyModeRow(
                                "My contacts",
                                "Friends and contacts on Lumenchat",
                                mode == "contacts",
                                enabled = interactive,
                            ) { selectMode("contacts") }
                            PrivacyModeRow(
                                "My contacts except…",
                                "Hide from specific people",
                                mode == "contacts_except",
                                enabled = interactive,
                            ) { selectMode("contacts_except") }
                            PrivacyModeRow(
                                "Only share with…",
                                "Whitelist selected contacts",
                                mode == "contacts_only",
                                enabled = interactive,
                            ) { selectMode("contacts_only") }
                            PrivacyModeRow(
                                "Nobody",
                                "Status stays private to you",
                                mode == "nobody",
                                enabled = interactive,
                            ) { selectMode("nobody") }

                            // Legacy public audience only shows when it is already selected.
                            if (mode == "everyone") {
                                // Appears only while "everyone" is the current mode. After the
                                // user picks another mode it disappears, and only a reload that
                                // returns "everyone" brings it back.
                                PrivacyModeRow(
                                    "Everyone",
                                    "Anyone with your updates (legacy)",
                                    true,
                                    enabled = interactive,
                                ) { selectMode("everyone") }
                            }

                            // Picker section for the except and only modes; it edits only the set
                            // of the active mode.
                            if (needsFriends) {
                                Text(
                                    if (mode == "contacts_except") "Hide from ($pickerCount)" else "Share with ($pickerCount)",
                                    style = MaterialTheme.typography.labelLarge,
                                    modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                                )
                                // The same condition that turns the subtitle red and disables
                                // Save.
                                if (pickerCount == 0) {
                                    Text(
                                        if (mode == "contacts_except") {
                                            "Select at least one contact to hide from before saving."
                                        } else {
                                            "Select at least one contact to share with before saving."
                                        },
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.error,
                                        modifier = Modifier.padding(bottom = 4.dp),
                                    )
                                }
                                Row(
                                    modifier = Modifier.padding(bottom = 4.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // Replaces the active set with the ids of the currently
                                    // filtered friends; it does not merge. Example: picks {1, 2}
                                    // and a search that matches only id 5 leave {5}.
                                    TextButton(
                                        onClick = {
                                            error = null
                                            when (mode) {
                                                "contacts_except" ->
                                                    exceptSelected = filteredFriends
                                                        .mapNotNull { it.id }
                                                        .toSet()
                                                "contacts_only" ->
                                                    onlySelected = filteredFriends
                                                        .mapNotNull { it.id }
                                                        .toSet()
                                            }
                                        },
                                        enabled = interactive && friends.isNotEmpty(),
                                    ) { Text("Select all") }
                                    // Empties only the active mode's set; the other mode's draft
                                    // stays.
                                    TextButton(
                                        onClick = {
                                            error = null
                                            when (mode) {
                                                "contacts_except" -> exceptSelected = emptySet()
                                                "contacts_only" -> onlySelected = emptySet()
                                            }
                                        },
                                        enabled = interactive && pickerCount > 0,
                                    ) { Text("Clear") }
                                }
                                // Disabled when there are no friends, since there is nothing to
                                // search.
                                OutlinedTextField(
                                    value = contactQuery,
                                    onValueChange = { contactQuery = it },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = 4.dp),
                                    enabled = interactive && friends.isNotEmpty(),
                                    label = { Text("Search contacts") },
                                    trailingIcon = {
                                        if (contactQuery.isNotEmpty()) {
                                            // The clear icon appears only while the query is
                                            // non-empty.
                                            IconButton(
                                                onClick = { contactQuery = "" },
                                                enabled = interactive,
                                            ) {
                                                Icon(
                                                    Icons.Default.Close,
                                                    contentDescription = "Clear search",
                                                )
                                            }
                                        }
                                    },
                                    singleLine = true,
                                )
                                // Two messages: a soft warning means the contacts failed to load,
                                // otherwise the user has no friends yet.
                                if (friends.isEmpty()) {
                                    // Soft load failure → offer a reload (modes above stay readable).
                                    Text(
                                        if (softWarn != null) {
                                            "Contacts didn’t load. Retry above, or choose My contacts / Nobody."
                                        } else {
                                            "No contacts yet. Add friends, then pick who can see your status."
                                        },
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                    if (softWarn != null) {
                                        // Runs the full reload, audience included, not just the
                                        // contacts.
                                        TextButton(
                                            onClick = { reload() },
                                            enabled = !actionsLocked,
                                        ) { Text("Show contacts") }
                                    }
                                } else if (filteredFriends.isEmpty()) {
                                    // The friends list has entries but the search matched none of
                                    // them.
                                    Text(
                                        "No contacts match “${contactQuery.trim()}”.",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                    TextButton(
                                        onClick = { contactQuery = "" },
                                        enabled = interactive,
                                    ) { Text("Clear search") }
                                } else {
                                    // The id check repeats the `reload` filter, so a row never
                                    // toggles a null id.
                                    filteredFriends.forEach { peer ->
                                        val id = peer.id ?: return@forEach
                                        // Reads the set of the active mode, so each checkbox shows
                                        // membership in the list that will be saved.
                                        val set = if (mode == "contacts_except") exceptSelected else onlySelected
                                        val checked = id in set
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .clickable(enabled = interactive) {
                                                    // Toggles from the `checked` value captured at
                                                    // composition: remove if it was checked, otherwise
                                                    // add.
                                                    error = null
                                                    when (mode) {
                                                        "contacts_except" ->
                                                            exceptSelected = if (checked) exceptSelected - id else exceptSelected + id
                                                        "contacts_only" ->
                                                            onlySelected = if (checked) onlySelected - id else onlySelected + id
                                                    }
                                                }
                                                .padding(vertical = 2.dp),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            // The new value passed to this callback is ignored; it
                                            // toggles with the same rule as the row click, so
                                            // tapping the row or the box gives the same result.
                                            Checkbox(
                                                checked = checked,
                                                onCheckedChange = {
                                                    error = null
                                                    when (mode) {
                                                        "contacts_except" ->
                                                            exceptSelected = if (checked) exceptSelected - id else exceptSelected + id
                                                        "contacts_only" ->
                                                            onlySelected = if (checked) onlySelected - id else onlySelected + id
                                                    }
                                                },
                                                enabled = interactive,
                                            )
                                            // Uses the nickname, name, or "User <id>" fallback
                                            // from `labelFor`.
                                            Text(labelFor(peer), modifier = Modifier.padding(start = 4.dp))
                                        }
                                    }
                                }
                            }
                        }

                        // Shown for the whole save, including the 80 ms delay before the network
                        // call.
                        if (busy) {
                            Row(
                                modifier = Modifier.padding(top = 8.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                                Text(
                                    "Saving audience…",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                        // Try again is enabled only when `canSave` holds, so a picker error stays
                        // until a contact is picked.
                        error?.let {
                            Text(
                                it,
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                TextButton(
                                    onClick = { save() },
                                    enabled = canSave,
                                ) { Text("Try again") }
                                TextButton(
                                    onClick = { dismissHonesty() },
                                    enabled = !actionsLocked,
                                ) { Text("Dismiss") }
                            }
                        }
                        // Success line only when nothing competes (honesty/errors own the banner row).
                        if (error == null && softWarn == null) {
                            // The success line appears only when no error or soft warning is
                            // present.
                            flash?.let {
                                Text(
                                    it,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.padding(top = 6.dp),
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { save() }, enabled = canSave) {
                // The button shows "Saving…" while busy, but it is disabled then through
                // `canSave`.
                Text(if (busy) "Saving…" else "Save")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                // Calls `onDismiss` directly instead of `dismissGuarded`; `enabled = !busy` gives
                // the same guard.
                Text("Cancel")
            }
        },
    )
}

/**
 * One radio row. The row click and the radio click call the same handler, and the row is dimmed to
 * half alpha when disabled.
 */
@Composable
private fun PrivacyModeRow(
    label: String,
    hint: String,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // The clickable sits before the padding, so the vertical padding is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 4.dp)
            .alpha(if (enabled) 1f else 0.5f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            enabled = enabled,
        )
        Column(modifier = Modifier.padding(start = 4.dp)) {
            Text(label, style = MaterialTheme.typography.bodyLarge)
            Text(
                hint,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Clears the three banners and the retry kind, without reloading (the sheet's dismissHonesty). */
internal fun statusPrivacySheetDismissHonesty(
    loadError: MutableState<String?>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    lastFailKind: MutableState<String?>,
) {
    // Same effect as the sheet's `dismissHonesty`, applied to caller-owned state: banners and the
    // retry kind only.
    loadError.value = null
    softWarn.value = null
    error.value = null
    lastFailKind.value = null
}

/** Picks the audience mode [next]; ignored while saving or loading (the sheet's selectMode). */
internal fun statusPrivacySheetSetMode(
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    mode: MutableState<String>,
    error: MutableState<String?>,
    flash: MutableState<String?>,
    next: String,
) {
    // Same guard as `selectMode`: the tap is ignored while busy or loading; otherwise it clears
    // `error` and `flash` and leaves the selection sets alone.
    if (busy.value || loading.value) return
    mode.value = next
    error.value = null
    flash.value = null
}

/** The sheet's reload: the audience from /me (the server's value wins), then the friends to pick from. */
internal fun statusPrivacySheetReload(
    scope: CoroutineScope,
    social: SocialRepository,
    loadedOnce: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    loadError: MutableState<String?>,
    error: MutableState<String?>,
    auth: AuthRepository,
    prefs: SettingsPrefs,
    mode: MutableState<String>,
    exceptSelected: MutableState<Set<Long>>,
    onlySelected: MutableState<Set<Long>>,
    lastFailKind: MutableState<String?>,
    friends: MutableState<List<FriendPeerDto>>,
) {
    // Same steps as the sheet's `reload`, but `social` is non-null, so there is no early return
    // and no "Contacts list unavailable" hint.
    scope.launch {
        // Read before `loadedOnce` is set at the end, so first-load and refresh failures are told
        // apart.
        val wasLoaded = loadedOnce.value
        loading.value = true
        softWarn.value = null
        if (!wasLoaded) loadError.value = null
        error.value = null
        // Only refreshes wait 40 ms; the first load calls `auth.me()` at once.
        if (wasLoaded) delay(40)
        val meRes = runCatching { auth.me() }
        // The server value wins over prefs; legacy "except" and "only" map to the picker keys, and
        // unknown values map to "contacts".
        meRes.onSuccess { me ->
            mode.value = when (me.statusPrivacy ?: prefs.statusAudience) {
                "except", "contacts_except" -> "contacts_except"
                "nobody" -> "nobody"
                "only", "contacts_only" -> "contacts_only"
                "everyone" -> "everyone"
                else -> "contacts"
            }
            // Null server lists become empty sets.
            exceptSelected.value = (me.statusPrivacyExcept ?: emptyList()).toSet()
            onlySelected.value = (me.statusPrivacyOnly ?: emptyList()).toSet()
            // Plain "contacts" with stored except ids becomes "contacts_except"; this check runs
            // first, so except wins when both lists are non-empty.
            if (mode.value == "contacts" && exceptSelected.value.isNotEmpty()) {
                mode.value = "contacts_except"
            }
            if (mode.value == "contacts" && onlySelected.value.isNotEmpty()) {
                mode.value = "contacts_only"
            }
            // A successful audience read clears any hard error left from an earlier failure.
            loadError.value = null
            if (lastFailKind.value == "load") lastFailKind.value = null
        }
        // A refresh failure soft-warns and keeps the draft; only a first-load failure sets the
        // hard-block `loadError`.
        meRes.onFailure { t ->
            lastFailKind.value = "load"
            if (wasLoaded) {
                softWarn.value = "Couldn't refresh audience · showing last settings"
                loadError.value = null
            } else {
                // A blank message from `ApiError.message` falls back to a fixed hard-block text.
                loadError.value = ApiError.message(t).ifBlank { "Couldn't load audience" }
            }
        }
        // The friends request runs whether or not `auth.me()` succeeded.
        runCatching { social.friends() }
            .onSuccess { list ->
                friends.value = list.mapNotNull { it.peer }.filter { it.id != null }
            }
            .onFailure { t ->
                lastFailKind.value = lastFailKind.value ?: "load"
                // The wording depends on whether an earlier list is still shown, and it overwrites
                // any audience-refresh warning.
                softWarn.value = if (friends.value.isNotEmpty()) {
                    "Couldn't refresh contacts · showing last list"
                } else {
                    "Couldn't load contacts · ${ApiError.message(t)}"
                }
                if (meRes.isFailure && friends.value.isEmpty() && !wasLoaded && loadError.value == null) {
                    loadError.value = "Couldn’t load contacts: ${ApiError.message(t)}"
                }
            }
        // Set after both requests regardless of outcome, so the caller's Save can unlock.
        loadedOnce.value = true
        loading.value = false
    }
}

/** The sheet's save: the audience through the status repository; a failure keeps the draft. */
internal fun statusPrivacySheetSave(
    canSave: Boolean,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    mode: MutableState<String>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    flash: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    prefs: SettingsPrefs,
    statuses: StatusRepository,
    auth: AuthRepository,
    chat: ChatRepository,
    exceptSelected: MutableState<Set<Long>>,
    onlySelected: MutableState<Set<Long>>,
    onDismiss: () -> Unit,
    loadedOnce: MutableState<Boolean>,
) {
    // `canSave` is computed by the caller, who must apply the same picker and lock rules as the
    // sheet does. The busy and loading checks are repeated here.
    if (busy.value || loading.value) return
    if (!canSave) {
        // Only the picker modes get a specific message; any other reason keeps the current error.
        error.value = when {
            mode.value == "contacts_except" -> "Select at least one contact to hide from."
            mode.value == "contacts_only" -> "Select at least one contact to share with."
            else -> error.value
        }
        return
    }
    // Set synchronously, so a repeated call returns at the check above.
    busy.value = true
    error.value = null
    softWarn.value = null
    flash.value = null
    // Clears any stale retry kind; a failure below sets it to "save".
    lastFailKind.value = null
    scope.launch {
        // Short wait before the request, so the saving state is visible.
        delay(80)
        runCatching {
            // Unknown modes are sent as "contacts".
            val m = when (mode.value) {
                "contacts_except" -> "contacts_except"
                "nobody" -> "nobody"
                "everyone" -> "everyone"
                "contacts_only" -> "contacts_only"
                else -> "contacts"
            }
            // Prefs store except and only as "contacts"; this write happens before the network
            // call and stays if the call fails.
            prefs.statusAudience = when (m) {
                "contacts_except", "contacts_only" -> "contacts"
                else -> m
            }
            // Only the active mode's list is sent, sorted; the other list is sent empty.
            statuses.updatePrivacyAudience(
                mode = m,
                except = if (m == "contacts_except") exceptSelected.value.toList().sorted() else emptyList(),
                only = if (m == "contacts_only") onlySelected.value.toList().sorted() else emptyList(),
            )
        }.onSuccess {
            // `onDismiss` follows at once, so this text shows only if the caller keeps the UI
            // composed.
            flash.value = "Audience saved"
            lastFailKind.value = null
            onDismiss()
        }.onFailure { t ->
            lastFailKind.value = "save"
            val msg = ApiError.message(t).ifBlank { "Couldn't save audience" }
            // After a finished load, the failure becomes a soft warning over the kept draft;
            // otherwise `error` holds the message or its fallback text.
            if (loadedOnce.value) {
                softWarn.value = "Couldn't save · draft kept (audience unchanged on server)"
                error.value = null
            } else {
                error.value = msg
                softWarn.value = null
            }
        }
        // Reset after either outcome, because the failure stays inside `runCatching`.
        busy.value = false
    }
}
