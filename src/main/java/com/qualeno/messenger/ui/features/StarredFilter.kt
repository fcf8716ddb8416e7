/*
 * Five starred-item filter choices, each carrying its display label.
 */
package com.qualeno.messenger.ui.features

internal enum class StarredFilter(val label: String) {
    All("All"),
    Text("Text"),
    Media("Media"),
    Docs("Docs"),
    Links("Links"),
}
