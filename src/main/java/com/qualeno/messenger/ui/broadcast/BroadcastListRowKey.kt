package com.qualeno.messenger.ui.broadcast

import com.qualeno.messenger.data.api.BroadcastListDto

/**
 * Row key for the lists column; a missing UUID becomes an empty string.
 */
internal object BroadcastListRowKey : (BroadcastListDto) -> String {
    /**
     * Every row without a UUID gets the same empty-string key.
     */
    override fun invoke(it: BroadcastListDto): String = it.uuid ?: ""
}
