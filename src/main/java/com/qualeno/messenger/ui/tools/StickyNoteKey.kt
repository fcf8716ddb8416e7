/*
 * Uses note ids as lazy-list item keys, so each id must be unique.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.ToolNote

internal val stickyNoteKey: (ToolNote) -> Any = { it.id }
