/*
 * Ignores its argument and returns null, giving every item one content type.
 */
package com.qualeno.messenger.ui.services

internal fun FeaturedNullContentType(it: Any?): Any? = null
