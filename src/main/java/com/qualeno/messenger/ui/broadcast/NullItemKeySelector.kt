/*
 * Provides a key selector that returns null for every item.
 */
package com.qualeno.messenger.ui.broadcast

private val NullItemKeySelector: ((Any?) -> Nothing?) = { _ -> null }
