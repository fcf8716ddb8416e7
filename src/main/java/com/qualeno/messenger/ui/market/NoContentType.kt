/*
 * Returns null for any item, so every category chip shares one content type.
 */
package com.qualeno.messenger.ui.market

internal val NoContentType: (Any?) -> Any? = { null }
