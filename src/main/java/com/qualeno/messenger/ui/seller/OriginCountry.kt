package com.qualeno.messenger.ui.seller

/**
 * Private to this file; equality compares both code and label.
 */
private data class OriginCountry(val code: String, val label: String)
