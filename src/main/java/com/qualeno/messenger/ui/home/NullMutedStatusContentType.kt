/*
 * A content-type function for muted statuses that always returns null, whatever its argument.
 */
package com.qualeno.messenger.ui.home

internal val NullMutedStatusContentType: (Any?) -> Any? = { null }
