package com.qualeno.messenger.ui.services

/**
 * The services hub's steps.
 */
internal enum class ServicesStep {
    LOCATION,
    BROWSE,
    STAFF,
    PROFILE,
    BOOK,
    HISTORY,
    CART
}
