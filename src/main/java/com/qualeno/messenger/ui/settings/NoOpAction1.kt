package com.qualeno.messenger.ui.settings

/** Empty action that does nothing when invoked. */
private val NoOpAction1: () -> Unit = {}
