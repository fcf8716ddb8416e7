/*
 * Callback that closes the tools overflow menu and then passes every captured value to shareInvite
 * unchanged: the scope, busy flag, user, claim-username flag, soft-info text, context and commerce
 * repository.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.MessengerUserDto
import kotlinx.coroutines.CoroutineScope

internal class MeAccountScreenShareInviteAction(
  private val toolsOverflowOpen: MutableState<Boolean>,
  private val scope: CoroutineScope,
  private val shareBusy: MutableState<Boolean>,
  private val user: MutableState<MessengerUserDto?>,
  private val showClaimUsername: MutableState<Boolean>,
  private val softInfo: MutableState<String?>,
  private val context: Context,
  private val commerce: CommerceRepository,
) : () -> Unit {
  override fun invoke() {
    // The flag is cleared before the share call, so the menu reads closed whatever shareInvite
    // does or throws.
    toolsOverflowOpen.value = false
    shareInvite(scope, shareBusy, user, showClaimUsername, softInfo, context, commerce)
  }
}
