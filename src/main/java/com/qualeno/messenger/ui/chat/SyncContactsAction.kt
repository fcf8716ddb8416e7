package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope

internal class SyncContactsAction(private val menuOpen: MutableState<Boolean>, private val social: SocialRepository, private val context: Context, private val scope: CoroutineScope, private val syncing: MutableState<Boolean>, private val error: MutableState<String?>, private val deviceCount: MutableState<Int>, private val matched: MutableState<List<MatchedContactDto>>, private val inviteMessage: MutableState<String?>, private val needsUsernameInvite: MutableState<Boolean>, private val showWhy: MutableState<Boolean>) : Function0<Unit> { override fun invoke() {
    // The menu closes before the permission check and sync start, so it is gone whatever they do.
    // Every state the sync uses is passed on unchanged.
    menuOpen.value = false
    ensurePermissionAndSync(social, context, scope, syncing, error, deviceCount, matched, inviteMessage, needsUsernameInvite, showWhy)
} }
