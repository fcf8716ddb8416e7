/*
 * Turns a per-item key function into one looked up by list index.
 */
package com.qualeno.messenger.ui.broadcast

private fun ItemKeyAt(items: List<Any?>, key: (Any?) -> Any?) = { index: Int -> key(items[index]) }
