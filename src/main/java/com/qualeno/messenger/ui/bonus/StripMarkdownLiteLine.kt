/*
 * Strips light Markdown from one line: heading and quote prefixes, bold and backtick wrappers, and
 * rule lines.
 */
package com.qualeno.messenger.ui.bonus

internal fun stripMarkdownLiteLine(raw: String): CharSequence {
    var s = raw
    s = s.replace(Regex("^#{1,6}\\s*"), "")
    s = s.replace(Regex("\\*\\*([^*]+)\\*\\*"), "$1")
    s = s.replace(Regex("`([^`]+)`"), "$1")
    s = s.replace(Regex("^>\\s*"), "")
    s = s.replace(Regex("^---+\\s*$"), "")
    return s
}
