package com.qualeno.messenger.ui.services

/** Default content type for list items: none. */
val DefaultItemKeyNull: (Any?) -> Nothing? = { null }
