package com.qualeno.messenger.ui.call

import com.qualeno.messenger.data.api.CallDto

/** A row of the call list: either a call or a section header. */
internal sealed interface CallListRow {
    /**
     * Wraps a CallDto so calls and headers can share one list.
     */
    data class Call(val item: CallDto) : CallListRow
    data class Header(val label: String) : CallListRow
}
