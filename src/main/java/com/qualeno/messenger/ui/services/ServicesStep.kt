package com.qualeno.messenger.ui.services

/**
 * Private top-level enum: only code in this same file can reference it.
 */
private enum class ServicesStep {
    LOCATION,
    BROWSE,
    STAFF,
    PROFILE,
    BOOK,
    HISTORY,
    CART
}
