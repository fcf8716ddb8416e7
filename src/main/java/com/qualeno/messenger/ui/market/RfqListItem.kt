/*
 * Renders one RFQ card for a list index and gives the card a callback that acts on the shared
 * state. The callback records the selected uuid and whether the OPEN tab was active. It then
 * clears the old detail and passes all the shared state to loadDetail.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.RfqDto
import kotlinx.coroutines.CoroutineScope

internal class RfqListItem(
    private val items: List<RfqDto>,
    private val sel: MutableState<String?>,
    private val tab: MutableState<RfqTab>,
    private val fromOpen: MutableState<Boolean>,
    private val detail: MutableState<RfqDto?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val inviteCode: MutableState<String>,
    private val err: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, i: Int) {
    val r = items[i]
    RfqListCardAdvanced(
        r,
        {
            // An RFQ without a uuid returns early and leaves every state unchanged.
            val uid = r.uuid ?: return@RfqListCardAdvanced
            sel.value = uid
            fromOpen.value = tab.value == RfqTab.OPEN
            // Reset before loadDetail so the previous selection's detail is not left in state.
            detail.value = null
            loadDetail(scope, busy, commerce, fromOpen, inviteCode, detail, err, uid)
        }
    )
}
}
