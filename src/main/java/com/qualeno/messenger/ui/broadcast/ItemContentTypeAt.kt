/*
 * Turns a per-item content-type function into one looked up by list index.
 */
package com.qualeno.messenger.ui.broadcast

private fun ItemContentTypeAt(items: List<Any?>, contentType: (Any?) -> Any?) = { index: Int -> contentType(items[index]) }
