package com.qualeno.messenger.ui.chat

/** Content type for lazy items that don't declare one. */
private val nullContentType: (Any?) -> Any? = { null }
