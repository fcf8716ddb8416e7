/*
 * Renders one card per quote and gives the card a callback that selects the quote's RFQ by its
 * nested rfq uuid. Quotes without one do nothing. The callback always sets fromOpen to true and
 * clears the invite code. It then fills or blanks the amount, eta and note fields according to the
 * quote's status, and finally calls loadDetail.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.RfqDto
import com.qualeno.messenger.data.api.RfqQuoteDto
import kotlinx.coroutines.CoroutineScope

internal class RfqMyQuotesItem(
    private val items: List<RfqQuoteDto>,
    private val sel: MutableState<String?>,
    private val fromOpen: MutableState<Boolean>,
    private val detail: MutableState<RfqDto?>,
    private val inviteCode: MutableState<String>,
    private val amt: MutableState<String>,
    private val eta: MutableState<String>,
    private val note: MutableState<String>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val err: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, i: Int) {
    val q = items[i]
    RfqMyQuoteCard(
        q,
        {
            q.rfq?.uuid?.let { uuid ->
                sel.value = uuid
                fromOpen.value = true
                detail.value = null
                inviteCode.value = ""
                // Prefill quote form from my quote data.
                if (q.status.equals("pending", ignoreCase = true)) {
                    // The status match ignores case, so "PENDING" also prefills, while a null
                    // status takes the else branch; a null amount or etaDays becomes an empty
                    // string.
                    amt.value = q.amount?.toString().orEmpty()
                    eta.value = q.etaDays?.toString().orEmpty()
                    note.value = q.note.orEmpty()
                } else {
                    // Any non-pending quote, for example status "accepted", starts the form blank.
                    amt.value = ""
                    eta.value = ""
                    note.value = ""
                }
                loadDetail(scope, busy, commerce, fromOpen, inviteCode, detail, err, uuid)
            }
        }
    )
}
}
