/*
 * Wraps member removal as a no-argument callback. When invoked, it unwraps the member id, passes
 * null to setRemoveTarget, then hands every held state and callback to applyRemove along with that
 * id. The error text, busy kind, banner and retry states travel together, so the caller can hand
 * this object anywhere a plain function is expected.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ParticipantDto
import kotlinx.coroutines.CoroutineScope

internal class RemoveMemberAction(
    private val id: Long?,
    private val removeTarget: MutableState<ParticipantDto?>,
    private val conversationUuid: String,
    private val onError: (String) -> Unit,
    private val onBusy: (Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val memberActionError: MutableState<String?>,
    private val busyKind: MutableState<String?>,
    private val chat: ChatRepository,
    private val onUpdated: (ConversationDto) -> Unit,
    private val onBanner: (String?) -> Unit,
    private val memberActionRetryPending: MutableState<Boolean>,
    private val roleRetryMemberId: MutableState<Long?>,
    private val roleRetryRole: MutableState<String?>,
    private val removeRetryMemberId: MutableState<Long?>,
    private val addRetryPhones: MutableState<List<String>?>,
) : () -> Unit {
    override fun invoke() {
        // A null id makes the call a no-op: setRemoveTarget and applyRemove are both skipped.
        val memberId = id ?: return
        // This runs before applyRemove, whatever that call then does.
        setRemoveTarget(removeTarget, null)
        // The arguments follow constructor order, with the unwrapped memberId appended last.
        applyRemove(
            conversationUuid,
            onError,
            onBusy,
            scope,
            memberActionError,
            busyKind,
            chat,
            onUpdated,
            onBanner,
            memberActionRetryPending,
            roleRetryMemberId,
            roleRetryRole,
            removeRetryMemberId,
            addRetryPhones,
            memberId,
        )
    }
}
