package com.qualeno.messenger.ui.services

/**
 * Gives null for every item, so no item supplies its own key.
 */
object NullItemKey : (Any?) -> Any? { override fun invoke(p1: Any?): Any? = null }
