/*
 * Gives an RFQ's uuid, or an empty string when it has none.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqDto

private object RfqUuidOrEmpty : (RfqDto) -> String by { it.uuid.orEmpty() }
