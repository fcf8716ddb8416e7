/*
 * Shows one channel's profile: a header with avatar, counts and a follow or compose button, then
 * the channel's posts with reactions, plus owner and moderator tools opened from the top bar menu.
 * All screen state sits in remembered mutable states inside ChannelProfileScreen, and every
 * network action writes the repository's answer back into them so the UI recomposes. reload
 * fetches the channel and then its posts. Each action sets a busy flag before launching and clears
 * it in finally, which disables its buttons and drops repeated taps. Short confirmations go
 * through adminFlash, which clears itself after a delay, and failures land in error with a Retry
 * button.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Loads the channel named by channelUuid on first composition and again whenever that id changes.
 * onBack runs from the Back button and also after a successful delete.
 */
@Composable
fun ChannelProfileScreen(
    channels: ChannelRepository,
    channelUuid: String,
    onBack: () -> Unit,
) {
    // Stays null until the first successful show call; the spinner, the owner-only dialogs and the
    // menu contents all key off it.
    val channel = remember { mutableStateOf<ChannelDto?>(null) }
    val posts = remember { mutableStateOf<List<ChannelPostDto>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val menuOpen = remember { mutableStateOf(false) }
    val composeOpen = remember { mutableStateOf(false) }
    val composeBody = remember { mutableStateOf("") }
    val composeError = remember { mutableStateOf<String?>(null) }
    // Separate busy flags let a running follow request leave delete and mute usable. busy covers
    // posting, followBusy covers follow and unfollow, and adminBusy covers mute and delete.
    val busy = remember { mutableStateOf(false) }
    val followBusy = remember { mutableStateOf(false) }
    val adminBusy = remember { mutableStateOf(false) }
    val deleteConfirmOpen = remember { mutableStateOf(false) }
    val adminFlash = remember { mutableStateOf<String?>(null) }
    // Holds the id of the post whose reaction request is in flight; while it is non-null,
    // reactions on every post are refused.
    val reactBusyUuid = remember { mutableStateOf<String?>(null) }
    // Surfaces a failed reaction next to the post that tapped it.
    val reactErrorUuid = remember { mutableStateOf<String?>(null) }
    val reactError = remember { mutableStateOf<String?>(null) }
    // The admin dialog open: "invite", "followers", "moderators" or "settings".
    val adminDialog = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Runs in the composable's scope, so several reloads can overlap, and the last one to finish
    // sets the state.
    fun reload() {
        scope.launch {
            // The spinner shows only before any channel has loaded, so a reload after posting or a
            // Retry keeps the current content on screen.
            loading.value = channel.value == null
            try {
                // A successful show clears any earlier error, including one set by a follow, mute
                // or delete failure.
                channel.value = channels.show(channelUuid)
                error.value = null
            } catch (e: Throwable) {
                error.value = ApiError.message(e)
            }
            // Posts are requested even when show failed, and a failure here leaves the previous
            // list in place.
            try {
                posts.value = channels.posts(channelUuid)
            } catch (_: Throwable) {
                // keep whatever we have
            }
            loading.value = false
        }
    }

    // Returns at once while another mute or delete is running, and closes the menu before the
    // request starts.
    fun runMute(hours: Int?) {
        if (adminBusy.value) return
        adminBusy.value = true
        menuOpen.value = false
        scope.launch {
            try {
                val updated = channels.mute(channelUuid, hours)
                channel.value = updated
                // The flash comes from the returned isMuted rather than from hours. For example,
                // runMute(168) with a muted result flashes "Muted for 7 days", runMute(null) with
                // a muted result flashes "Channel muted", and any result that is not muted flashes
                // "Channel unmuted".
                adminFlash.value = if (updated?.isMuted == true) {
                    when (hours) {
                        8 -> "Muted for 8 hours"
                        168 -> "Muted for 7 days"
                        else -> "Channel muted"
                    }
                } else {
                    "Channel unmuted"
                }
            } catch (e: Throwable) {
                error.value = ApiError.message(e)
            } finally {
                adminBusy.value = false
            }
        }
    }

    // Keyed on channelUuid, so switching to another channel on the same screen triggers a fresh
    // load.
    LaunchedEffect(channelUuid) { reload() }

    // Keyed on the message itself, so each new message restarts the 1800 ms timer, and the run
    // that follows clearing to null exits immediately.
    LaunchedEffect(adminFlash.value) {
        if (adminFlash.value == null) return@LaunchedEffect
        delay(1800)
        adminFlash.value = null
    }

    // Record a view for the first ten loaded posts; re-runs when the set of post ids changes.
    val postUuids = posts.value.mapNotNull { it.uuid }
    // The key is the joined id string. A reaction update copies posts with the same ids, so the
    // key stays the same and views are not recorded again. Each viewPost failure is swallowed by
    // runCatching.
    LaunchedEffect(postUuids.joinToString()) {
        posts.value.mapNotNull { it.uuid }.take(10).forEach { uuid ->
            runCatching { channels.viewPost(uuid) }
        }
    }

    // The isOwner check keeps the dialog hidden if ownership is lost after a reload, even while
    // composeOpen is still true.
    if (composeOpen.value && channel.value?.isOwner == true) {
        AlertDialog(
            onDismissRequest = { if (!busy.value) composeOpen.value = false },
            title = { Text("New update") },
            text = {
                Column {
                    // Falls back to 0 followers. The text reads "Visible to 1 follower." for one
                    // follower and "Visible to 0 followers." for none.
                    val followers = channel.value?.followersCount ?: 0
                    Text(
                        "Visible to $followers follower${if (followers == 1) "" else "s"}.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(bottom = 8.dp),
                    )
                    // The counter shows the raw length, including any leading or trailing
                    // whitespace that posting trims off. Any edit clears the previous posting
                    // error.
                    OutlinedTextField(
                        value = composeBody.value,
                        onValueChange = {
                            composeBody.value = it
                            composeError.value = null
                        },
                        placeholder = { Text("What's happening?") },
                        supportingText = { Text("${composeBody.value.length}") },
                        modifier = Modifier.fillMaxWidth(),
                        isError = composeError.value != null,
                        minLines = 4,
                    )
                    composeError.value?.let {
                        androidx.compose.material3.Text(
                            text = it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !busy.value && composeBody.value.isNotBlank(),
                    onClick = {
                        if (busy.value) return@TextButton
                        busy.value = true
                        composeError.value = null
                        scope.launch {
                            try {
                                // The button is enabled only for non-blank text, so the trimmed
                                // body sent here is never empty.
                                channels.createPost(channelUuid, composeBody.value.trim())
                                composeBody.value = ""
                                composeOpen.value = false
                                adminFlash.value = "Update posted"
                                // Runs after the dialog closes, so the new post and updated counts
                                // arrive without showing the spinner, since the channel is already
                                // loaded.
                                reload()
                            } catch (e: Throwable) {
                                // On failure the dialog stays open with the typed body kept, so
                                // the user can retry.
                                composeError.value = ApiError.message(e)
                            } finally {
                                busy.value = false
                            }
                        }
                    },
                ) { Text(if (busy.value) "…" else "Post") }
            },
            dismissButton = {
                TextButton(
                    enabled = !busy.value,
                    onClick = { composeOpen.value = false },
                ) { Text("Cancel") }
            },
        )
    }

    // Non-null only for an owner or moderator, and the dialog dispatch below reads it for names
    // and permissions.
    val admin = channel.value?.takeIf { it.isOwner == true || it.isModerator == true }
    val onAdminDone = { adminDialog.value = null }
    // If a reload drops admin rights, the dialog closes even though adminDialog still holds its
    // key. An unknown or null key shows nothing.
    when (adminDialog.value.takeIf { admin != null }) {
        "invite" -> ChannelInviteDialog(channels, channelUuid, admin?.name ?: "Channel", admin?.inviteEnabled == true, { channel.value = it }, onAdminDone)
        "followers" -> ChannelSubscribersDialog(channels, channelUuid, true, admin?.isOwner == true, { channel.value = it }, onAdminDone)
        "moderators" -> ChannelModeratorsDialog(channels, channelUuid, admin?.canViewSubscribers == true, { reload() }, onAdminDone)
        "settings" -> ChannelFollowSettingsDialog(channels, channelUuid, { channel.value = it }, onAdminDone)
    }

    // The isOwner check means a stale deleteConfirmOpen after losing ownership shows nothing.
    if (deleteConfirmOpen.value && channel.value?.isOwner == true) {
        AlertDialog(
            onDismissRequest = { if (!adminBusy.value) deleteConfirmOpen.value = false },
            title = { Text("Delete this channel?") },
            text = {
                Text(
                    "“${channel.value?.name ?: "This channel"}” and its posts " +
                        "will be removed. Followers will lose access. This can’t be undone.",
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !adminBusy.value,
                    onClick = {
                        if (adminBusy.value) return@TextButton
                        adminBusy.value = true
                        scope.launch {
                            try {
                                channels.delete(channelUuid)
                                deleteConfirmOpen.value = false
                                // Navigates away only after the server accepted the delete; the
                                // dialog is closed first.
                                onBack()
                            } catch (e: Throwable) {
                                // The dialog stays open and the message appears above the posts,
                                // behind the dialog.
                                error.value = ApiError.message(e)
                            } finally {
                                adminBusy.value = false
                            }
                        }
                    },
                ) { Text(if (adminBusy.value) "…" else "Delete") }
            },
            dismissButton = {
                TextButton(
                    enabled = !adminBusy.value,
                    onClick = { deleteConfirmOpen.value = false },
                ) { Text("Cancel") }
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(channel.value?.name ?: "Channel") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Back") }
                },
                actions = {
                    Box {
                        // Toggles rather than only opening, so a second tap on Menu closes it.
                        TextButton(onClick = { menuOpen.value = !menuOpen.value }) {
                            Text("Menu")
                        }
                        DropdownMenu(
                            expanded = menuOpen.value,
                            onDismissRequest = { menuOpen.value = false },
                        ) {
                            // Read once per menu composition; the owner branch wins over the
                            // following branch, so an owner never sees the mute or unfollow items.
                            val current = channel.value
                            if (current?.isOwner == true) {
                                DropdownMenuItem(
                                    text = { Text("New update") },
                                    onClick = {
                                        menuOpen.value = false
                                        composeOpen.value = true
                                    },
                                )
                                DropdownMenuItem(
                                    text = { Text("Delete channel") },
                                    enabled = !adminBusy.value,
                                    onClick = {
                                        menuOpen.value = false
                                        deleteConfirmOpen.value = true
                                    },
                                )
                            } else if (current?.isFollowing == true) {
                                // Unmute and plain Mute both call runMute(null), and the result
                                // comes from the returned isMuted.
                                if (current.isMuted == true) {
                                    DropdownMenuItem(
                                        text = { Text("Unmute") },
                                        enabled = !adminBusy.value,
                                        onClick = { runMute(null) },
                                    )
                                } else {
                                    DropdownMenuItem(
                                        text = { Text("Mute for 8 hours") },
                                        enabled = !adminBusy.value,
                                        onClick = { runMute(8) },
                                    )
                                    DropdownMenuItem(
                                        text = { Text("Mute for 7 days") },
                                        enabled = !adminBusy.value,
                                        onClick = { runMute(168) },
                                    )
                                    DropdownMenuItem(
                                        text = { Text("Mute") },
                                        enabled = !adminBusy.value,
                                        onClick = { runMute(null) },
                                    )
                                }
                                // Unlike the header button, this only ever unfollows, and it
                                // relies on the enabled flag rather than an early return to avoid
                                // double requests.
                                DropdownMenuItem(
                                    text = { Text("Unfollow") },
                                    enabled = !followBusy.value,
                                    onClick = {
                                        menuOpen.value = false
                                        followBusy.value = true
                                        scope.launch {
                                            try {
                                                channel.value = channels.unfollow(channelUuid)
                                            } catch (e: Throwable) {
                                                error.value = ApiError.message(e)
                                            } finally {
                                                followBusy.value = false
                                            }
                                        }
                                    },
                                )
                            }
                            // Admins (owner and moderators) share the invite link and manage followers;
                            // the owner alone manages moderators and who may follow.
                            val items = if (current?.isOwner == true) listOf("invite" to "Invite link", "followers" to "Followers", "moderators" to "Moderators", "settings" to "Follow settings")
                            else if (current?.isModerator == true) listOf("invite" to "Invite link", "followers" to "Followers") else emptyList()
                            // Each key matches a branch of the adminDialog dispatch above; a
                            // non-admin gets an empty list and no extra items.
                            items.forEach { (key, label) ->
                                DropdownMenuItem(text = { Text(label) }, onClick = { menuOpen.value = false; adminDialog.value = key })
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
    ) { padding ->
        if (loading.value && channel.value == null) {
            // Shown only while the first load is running with no channel; after a failed first
            // load, loading turns false and the list shows with the error.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
            // Skips the list entirely while the spinner is up.
            return@Scaffold
        }
        // The list order is flash message, header, error with Retry, posts, then the empty-state
        // text.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            adminFlash.value?.let { flash ->
                item {
                    Text(
                        text = flash,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
            // The header receives the channel even when it is null, and shows placeholders in that
            // case.
            item {
                ChannelProfileHeader(
                    channel = channel.value,
                    onFollow = {
                        if (followBusy.value) return@ChannelProfileHeader
                        val was = channel.value?.isFollowing == true
                        followBusy.value = true
                        scope.launch {
                            try {
                                channel.value = if (was) channels.unfollow(channelUuid)
                                else channels.follow(channelUuid)
                            } catch (e: Throwable) {
                                error.value = ApiError.message(e)
                            } finally {
                                followBusy.value = false
                            }
                        }
                    },
                    onCompose = { composeOpen.value = true },
                    followBusy = followBusy.value,
                )
            }
            // Covers load, mute, follow and delete failures; Retry only reloads and does not
            // repeat the failed action.
            error.value?.let { message ->
                item {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = message,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        TextButton(onClick = { reload() }) { Text("Retry") }
                    }
                }
            }
            // Posts without a uuid still render, but their reactions are ignored and they never
            // show busy or error.
            items(posts.value) { post ->
                ChannelPostCard(
                    post = post,
                    onReact = { emoji ->
                        val uuid = post.uuid
                        if (uuid == null || reactBusyUuid.value != null) return@ChannelPostCard
                        reactBusyUuid.value = uuid
                        reactErrorUuid.value = null
                        reactError.value = null
                        scope.launch {
                            try {
                                val updated = channels.react(uuid, emoji)?.reactions
                                // Replaces only the reactions of the matching post by copy,
                                // leaving the others untouched; a null reply sets that post's
                                // reactions to null.
                                posts.value = posts.value.map { p ->
                                    if (p.uuid == uuid) p.copy(reactions = updated) else p
                                }
                            } catch (e: Throwable) {
                                // Shown on this post's reaction bar.
                                reactErrorUuid.value = uuid
                                reactError.value = ApiError.message(e)
                            } finally {
                                reactBusyUuid.value = null
                            }
                        }
                    },
                    busy = post.uuid != null && reactBusyUuid.value == post.uuid,
                    error = if (post.uuid != null && reactErrorUuid.value == post.uuid) reactError.value else null,
                )
            }
            // Also shown when the posts request failed with nothing loaded yet. The owner text
            // points to the Compose button in the header.
            if (posts.value.isEmpty()) {
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = if (channel.value?.isOwner == true)
                                "No posts yet. Tap Compose to share an update."
                            else
                                "No posts yet.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the channel summary centred; every field tolerates a null channel so it can render before
 * loading finishes. onFollow serves both Follow and Following, so the caller decides which request
 * to send.
 */
@Composable
internal fun ChannelProfileHeader(
    channel: ChannelDto?,
    onFollow: () -> Unit,
    onCompose: () -> Unit,
    followBusy: Boolean = false,
) {
    // Missing counts read as 0, which produces "0 followers" and "0 posts".
    val followers = channel?.followersCount ?: 0
    val posts = channel?.postsCount ?: 0
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Avatar image, or the channel's initial on a tinted circle.
        val url = channel?.avatarUrl
        if (!url.isNullOrBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.size(88.dp).clip(CircleShape),
            )
        } else {
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                // Uses the uppercased first character of the name; a null or empty name falls back
                // to 'C'.
                val initial = channel?.name?.firstOrNull()?.uppercaseChar() ?: 'C'
                androidx.compose.material3.Text(
                    text = initial.toString(),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.headlineMedium,
                )
            }
        }

        Spacer(Modifier.height(12.dp))
        androidx.compose.material3.Text(
            text = channel?.name ?: "…",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )

        // A blank description is treated like a missing one, so no empty gap or spacer appears.
        val description = channel?.description?.takeIf { it.isNotBlank() }
        if (description != null) {
            Spacer(Modifier.height(4.dp))
            androidx.compose.material3.Text(
                text = description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        Spacer(Modifier.height(8.dp))
        // Each count is pluralized separately: 1 follower and 3 posts give "1 follower · 3 posts".
        androidx.compose.material3.Text(
            text = "$followers follower${if (followers == 1) "" else "s"} · $posts post${if (posts == 1) "" else "s"}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The owner line is checked first, so an owner never sees the muted notice. With 0
        // followers it prompts to invite instead of naming a count.
        if (channel?.isOwner == true) {
            Spacer(Modifier.height(4.dp))
            androidx.compose.material3.Text(
                text = if (followers == 0) "You’re the admin · invite people to follow"
                else "You’re the admin · posts reach $followers follower${if (followers == 1) "" else "s"}",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
        } else if (channel?.isMuted == true) {
            Spacer(Modifier.height(4.dp))
            androidx.compose.material3.Text(
                text = "Muted · won’t show in Updates feed",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.outline,
            )
        }

        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The owner always gets Compose with no busy state. Others get an outlined Following
            // or a filled Follow, and both are disabled and show "…" while followBusy is set.
            if (channel?.isOwner == true) {
                Button(onClick = onCompose) { Text("Compose") }
            } else if (channel?.isFollowing == true) {
                OutlinedButton(onClick = onFollow, enabled = !followBusy) {
                    Text(if (followBusy) "…" else "Following")
                }
            } else {
                Button(onClick = onFollow, enabled = !followBusy) {
                    Text(if (followBusy) "…" else "Follow")
                }
            }
        }
    }
}

/**
 * Renders one post's text above its reaction bar, passing through the busy and error state chosen
 * by the screen for this post.
 */
@Composable
private fun ChannelPostCard(
    post: ChannelPostDto,
    onReact: (String) -> Unit,
    busy: Boolean = false,
    error: String? = null,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    ) {
        androidx.compose.material3.Text(
            text = post.body?.takeIf { it.isNotBlank() } ?: "(media update)",
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(8.dp))
        ChannelPostReactionsBar(
            post,
            onReact,
            busy = busy,
            error = error,
        )
    }
}
