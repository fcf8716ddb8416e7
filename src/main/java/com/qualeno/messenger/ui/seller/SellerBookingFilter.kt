/*
 * Lists the booking filters a seller can pick.
 */
package com.qualeno.messenger.ui.seller

/**
 * Each key is the lowercase string form of its filter, and each label is the text shown to the
 * user.
 */
internal enum class SellerBookingFilter(
    val key: String,
    val label: String,
) {
    ACTIVE("active", "Active"),
    REQUESTED("requested", "Requested"),
    CONFIRMED("confirmed", "Confirmed"),
    LIVE("live", "En route / live"),
    DONE("done", "Done"),
    CLOSED("closed", "Closed"),
    ALL("all", "All"),
}
