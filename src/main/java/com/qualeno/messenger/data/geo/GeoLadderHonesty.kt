package com.qualeno.messenger.data.geo

/**
 * Product honesty — ladder is the **primary geo source** for Book / Market / RFQ pickers.
 * Not positioned as a Google Places or Fresha Maps clone.
 */
object GeoLadderHonesty {
    /**
     * Product wording constants; nothing here changes how geo data is fetched or filtered.
     */
    const val PRIMARY =
        "Northwind owned geo (country → city → area) — not Google Places / Fresha Maps."
    const val CONSUMERS =
        "Shared by Book services, Market, and RFQ (SC-T02 contract)."
    /**
     * Guidance text only: it does not set active_only on any request.
     */
    const val ACTIVE_MARKETS =
        "Prefer active_only=true for customer pickers; inactive markets soft-fail on discovery (SC-T06)."
}
