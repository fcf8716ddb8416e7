/*
 * Returns a callback that passes each new query unchanged to setQuery.
 */
package com.qualeno.messenger.ui.market

private fun SearchQueryChange(setQuery: (String) -> Unit): (String) -> Unit = { q -> setQuery(q) }
