/*
 * Maps a list index to the content type computed for the item there.
 */
package com.qualeno.messenger.ui.market

private class RfqListContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? by { i -> contentType(items[i]) }
