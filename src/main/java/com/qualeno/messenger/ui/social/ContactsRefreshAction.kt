/*
 * Refreshes the contacts list by turning on the refreshing flag and then running syncContacts in a
 * coroutine on the given scope. Every state holder is passed straight through, so the sync can
 * report loading, errors, device count, matches and invite status to the screen.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Refresh action: marks the list as refreshing and re-syncs contacts in [scope]. */
internal class ContactsRefreshAction(
  private val scope: CoroutineScope,
  private val refreshingState: MutableState<Boolean>,
  private val loadingState: MutableState<Boolean>,
  private val errorState: MutableState<String?>,
  private val context: Context,
  private val deviceCountState: MutableState<Int>,
  private val social: SocialRepository,
  private val matchedState: MutableState<List<MatchedContactDto>>,
  private val inviteMessageState: MutableState<String?>,
  private val needsUsernameInviteState: MutableState<Boolean>,
  private val infoState: MutableState<String?>,
) : () -> Unit {
  /**
   * Implementing () -> Unit lets an instance be passed anywhere a plain refresh callback is
   * expected.
   */
  override fun invoke() {
    // Set synchronously before the launch, so the flag is already true when invoke returns.
    refreshingState.value = true
    // Each call starts its own coroutine, and nothing here checks whether an earlier sync is still
    // running.
    scope.launch {
      syncContacts(
        scope = scope,
        loadingState = loadingState,
        errorState = errorState,
        context = context,
        deviceCountState = deviceCountState,
        social = social,
        matchedState = matchedState,
        inviteMessageState = inviteMessageState,
        needsUsernameInviteState = needsUsernameInviteState,
        infoState = infoState,
      )
    }
  }
}
