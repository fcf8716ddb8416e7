/*
 * Maps a list index to the key produced for the item there.
 */
package com.qualeno.messenger.ui.market

private class RfqMyQuotesKey(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? by { i -> key(items[i]) }
