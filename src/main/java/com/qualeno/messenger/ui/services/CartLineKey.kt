package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceBookingCartLineDto

/** Key for a cart line: its `lineId`, or empty when it has none. */
internal val CartLineKey: (ServiceBookingCartLineDto) -> String = { item ->
    item.lineId.orEmpty()
}
