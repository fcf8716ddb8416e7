/*
 * Returns a callback that resets the query to an empty string.
 */
package com.qualeno.messenger.ui.market

private fun ClearSearchAction(setQuery: (String) -> Unit): () -> Unit = { setQuery("") }
