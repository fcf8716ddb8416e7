package com.qualeno.messenger.ui.call

import kotlin.Triple

// Lazy list key for a quick-pick entry, built from its first component.
internal val QuickPickKeyFormatter: (Triple<Long, String, String>) -> Any = {
    "qp-" + it.first.toString()
}
