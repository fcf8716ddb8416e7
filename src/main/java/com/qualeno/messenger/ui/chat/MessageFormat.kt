/*
 * Turns raw chat text into styled Compose text and supports the mention workflow around it.
 * formatMessageBody scans the text once for mention and inline-mark tokens and styles each one,
 * then optionally lays search highlights over the finished string. FormattedMessageText caches
 * that result and renders it with a collapsible line limit. activeMentionQuery,
 * mentionHandleForUser and resolveMentionedUserIds share the 2-to-40-character handle alphabet, so
 * handles built for users fit the pattern the formatter and resolver scan for. plainMessageText
 * strips the same marks, and the size helpers map a Small/Large label to dimensions.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Emoji offered as message reactions. */
val MESSAGE_REACTION_EMOJIS = listOf("👍", "❤️", "😂", "😮", "😢", "🙏", "🔥", "👏")

/** Larger emoji set offered as stickers. */
val MESSAGE_REACTION_STICKERS = listOf(
    "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83D\uDE22", "\uD83D\uDE4F",
    "\uD83D\uDD25", "\uD83D\uDC4F", "\uD83C\uDF89", "\uD83D\uDCAF", "\uD83E\uDD70", "\uD83D\uDE0E",
    "\uD83E\uDD14", "\uD83D\uDCAA", "\u2728", "\uD83E\uDEE1", "\uD83E\uDD73", "\uD83E\uDD29",
    "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83E\uDD2F", "\uD83E\uDD1D", "\uD83D\uDC94", "\u2B50",
)

/** Composer “smiley” quick grid. */
val COMPOSER_QUICK_EMOJIS = listOf(
    "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83E\uDD70",
    "\uD83D\uDE0A", "\uD83D\uDE4F", "\uD83D\uDC4D", "\uD83D\uDD25",
    "\uD83C\uDF89", "\u2764\uFE0F", "\uD83D\uDE0E", "\uD83E\uDD14",
    "\uD83D\uDE22", "\uD83D\uDC4F", "\uD83D\uDCAF", "\u2728",
)

/**
 * Inline rich-text formatting for chat message bodies.
 *
 * Supported:
 *  - *bold*
 *  - _italic_
 *  - ~strikethrough~
 *  - `inline code`
 *  - line breaks preserved by the default Compose text engine
 *
 * Also wraps @mention tokens in [mentionColor] and (optionally) highlights a
 * search query substring.
 */
fun formatMessageBody(
    raw: String,
    codeColor: Color = Color(0xFF1B5E20),
    mentionColor: Color = Color(0xFF0277BD),
    highlightQuery: String? = null,
    highlightColor: Color = Color(0xFFFFF59D),
    /** Mention handles (without @) drawn in [emphasizeColor]; @everyone and @all always are. */
    emphasizeMentions: Set<String> = emptySet(),
    emphasizeColor: Color = Color(0xFF00695C),
): AnnotatedString {
    // Empty input returns at once; the rest of the function would also yield an empty string.
    if (raw.isEmpty()) return AnnotatedString("")
    // Each mark needs at least one character between its delimiters, with no newline and no copy
    // of the delimiter inside. So "**" or a mark spanning lines stays literal, and "*a*b*" styles
    // only "*a*", leaving "b*" plain.
    val marks = Regex("(\\*[^*\\n]+\\*|_[^_\\n]+_|~[^~\\n]+~|`[^`\\n]+`)")
    val builder = AnnotatedString.Builder()
    var cursor = 0

    // Appends text with every @handle run styled and everything else plain: "hi @bob!" gives "hi "
    // plain, "@bob" styled, "!" plain.
    fun appendWithMentions(text: String) {
        var i = 0
        // '_', '-' and '.' belong to the handle, so in "hi @bob." the trailing dot is styled too.
        // A run longer than 40 characters is styled only for its first 40.
        val regex = Regex("@(?:[A-Za-z0-9_\\-.]{2,40})", RegexOption.IGNORE_CASE)
        for (mention in regex.findAll(text)) {
            if (mention.range.first > i) builder.append(text.substring(i, mention.range.first))
            val raw = mention.value
            val handle = raw.removePrefix("@").lowercase()
            // The handle is lowercased before lookup, so entries in emphasizeMentions only match
            // when they are lowercase.
            val emphasized = handle in emphasizeMentions || handle == "everyone" || handle == "all"
            val style = SpanStyle(
                color = if (emphasized) emphasizeColor else mentionColor,
                fontWeight = FontWeight.SemiBold,
                background = if (emphasized) emphasizeColor.copy(alpha = 0.16f) else mentionColor.copy(alpha = 0.10f),
            )
            builder.pushStyle(style)
            builder.append(raw)
            builder.pop()
            // range.last is inclusive, hence the +1 to resume right after the mention.
            i = mention.range.last + 1
        }
        if (i < text.length) builder.append(text.substring(i))
    }

    // findAll scans left to right without overlap, so the token starting first wins. At the same
    // start, the mention alternative is tried before the marks.
    for (m in Regex("@[A-Za-z0-9_\\-.]{2,40}|" + marks.pattern).findAll(raw)) {
        // Mentions are matched as tokens of their own, so a handle's '_' never opens italics. An
        // @handle inside *bold* or `code` gets no mention style.
        if (m.range.first > cursor) appendWithMentions(raw.substring(cursor, m.range.first))
        val token = m.value
        // Drops the opening and closing delimiter; this body is only used by the mark branches.
        val body = token.substring(1, token.length - 1)
        when (token.first()) {
            '*' -> builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(body) }
            '_' -> builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(body) }
            '~' -> builder.withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) { append(body) }
            '`' -> builder.withStyle(
                SpanStyle(
                    fontFamily = FontFamily.Monospace,
                    background = codeColor.copy(alpha = 0.12f),
                ),
            ) { append(body) }
            '@' -> appendWithMentions(token)
            else -> builder.append(token)
        }
        // Resumes after the token so its delimiters are never appended as plain text.
        cursor = m.range.last + 1
    }
    // Text after the last token still gets mention styling.
    if (cursor < raw.length) appendWithMentions(raw.substring(cursor))

    val styled = builder.toAnnotatedString()
    // A null, blank or one-character query skips highlighting and returns the styled text
    // unchanged.
    val query = highlightQuery?.trim().orEmpty()
    if (query.length < 2) return styled
    val highlighted = AnnotatedString.Builder()
    // Copies the styled text with its spans, so highlights are layered over bold, code and mention
    // styles.
    highlighted.append(styled)
    // Searches the visible text with delimiters already removed, so the query "bold text" matches
    // "*bold* text".
    val plain = styled.text
    val needle = query.lowercase()
    val haystack = plain.lowercase()
    var from = 0
    while (true) {
        val idx = haystack.indexOf(needle, from)
        if (idx < 0) break
        highlighted.addStyle(
            SpanStyle(background = highlightColor),
            idx,
            idx + needle.length,
        )
        // Continues after the whole match, so matches do not overlap: "aa" in "aaa" highlights
        // only the first two characters.
        from = idx + needle.length
    }
    return highlighted.toAnnotatedString()
}

/**
 * If [draft] ends with an active `@token` (no whitespace yet after it), return the
 * index of the `@` and the query substring after it. Returns null when not in mention mode.
 */
fun activeMentionQuery(draft: String): Pair<Int, String>? {
    // Only the last '@' counts. In "a @b c @d" the result is (7, "d").
    val at = draft.lastIndexOf('@')
    if (at < 0) return null
    // The '@' must open the draft or follow whitespace, so "me@x" is not treated as a mention.
    if (at > 0 && !draft[at - 1].isWhitespace()) return null
    val tail = draft.substring(at + 1)
    // An empty tail is accepted: "hi @" returns (3, "") so suggestions can show before any letter
    // is typed.
    if (tail.any { it.isWhitespace() }) return null
    if (tail.length > 40) return null
    // isLetterOrDigit accepts any Unicode letter or digit, a wider set than the ASCII class the
    // formatter matches.
    if (tail.any { !it.isLetterOrDigit() && it != '_' && it != '-' && it != '.' }) return null
    return at to tail
}

/** Resolve a user's `@handle` from a nickname/name/id. */
fun mentionHandleForUser(nickname: String?, name: String?, id: Long?): String {
    val nick = nickname?.trim().orEmpty()
    // A nickname that already fits the handle alphabet is returned as-is, with its case kept.
    if (nick.matches(Regex("[A-Za-z0-9_\\-.]{2,40}"))) return nick
    // Whitespace runs become '_', then disallowed characters are dropped: "Ann Lee" gives
    // "Ann_Lee", and "Zoë" gives "Zo".
    val compact = name?.trim().orEmpty().replace(Regex("\\s+"), "_")
        .replace(Regex("[^A-Za-z0-9_\\-.]"), "")
        .take(40)
    if (compact.length >= 2) return compact
    // Fallback such as "user42", or "user0" when id is null; both fit the handle pattern.
    return "user${id ?: 0L}"
}

/**
 * Returns the unique user ids mentioned by `@token` / `@everyone` / `@all` in [text],
 * resolved against [users]. Pass [users] as `(id, nickname, name)` triples.
 */
fun resolveMentionedUserIds(
    text: String,
    users: List<Triple<Long, String?, String?>>,
    allowEveryone: Boolean = true,
): List<Long> {
    // Tokens are lowercased and collected into a set, so repeats and case differences collapse.
    val tokens = Regex("@([A-Za-z0-9_\\-.]{2,40})", RegexOption.IGNORE_CASE)
        .findAll(text)
        .map { it.groupValues[1].lowercase() }
        .toSet()
    if (tokens.isEmpty()) return emptyList()
    // @everyone or @all yields every id in users, in list order, without duplicates.
    if (allowEveryone && (tokens.contains("everyone") || tokens.contains("all"))) {
        return users.map { it.first }.distinct()
    }
    // With allowEveryone false, these two tokens are dropped and never resolve to a user.
    val targets = tokens - setOf("everyone", "all")
    if (targets.isEmpty()) return emptyList()
    val resolved = users.mapNotNull { (id, nickname, name) ->
        val handle = mentionHandleForUser(nickname, name, id).lowercase()
        val nicknameLow = nickname?.trim().orEmpty().lowercase()
        val nameLow = name?.trim().orEmpty().lowercase()
        // For id 5 with name "Ann Lee" and no nickname, the variants are "ann_lee", "ann lee",
        // "ann_lee" and "annlee". "@annlee" matches, "@ann" does not, and the spaced form can
        // never match since tokens hold no whitespace.
        val variants = listOf(
            handle,
            nicknameLow,
            nameLow,
            nameLow.replace(Regex("\\s+"), "_"),
            nameLow.replace(Regex("\\s+"), ""),
        ).filter { it.isNotBlank() }
        // One token can match several users, and all of them are included.
        if (targets.any { it in variants }) id else null
    }
    // Removes repeats when users lists the same id more than once.
    return resolved.distinct()
}

/**
 * Shows the formatted body limited to collapsedMaxLines, with a "Read more"/"Read less" toggle
 * when the collapsed text overflows.
 */
@Composable
fun FormattedMessageText(
    text: String,
    modifier: Modifier = Modifier,
    /** Base body size; unspecified keeps the theme's body size. */
    fontSize: TextUnit = TextUnit.Unspecified,
    collapsedMaxLines: Int = 12,
    /** Search text to highlight in the body. */
    highlightQuery: String? = null,
    /** Mention handles (without @) drawn in the emphasized color. */
    emphasizeMentions: Set<String> = emptySet(),
) {
    val linkColor = MaterialTheme.colorScheme.primary
    val emphasizeColor = MaterialTheme.colorScheme.tertiary
    // The keys cover every input to the annotated string; fontSize and collapsedMaxLines only
    // affect layout, so they are not keys.
    val annotated = remember(text, linkColor, highlightQuery, emphasizeMentions, emphasizeColor) {
        formatMessageBody(
            raw = text,
            codeColor = linkColor,
            highlightQuery = highlightQuery,
            mentionColor = linkColor,
            emphasizeMentions = emphasizeMentions,
            emphasizeColor = emphasizeColor,
        )
    }
    // Keyed on text, so a new message starts collapsed and its overflow is measured again.
    var expanded by remember(text) { mutableStateOf(false) }
    var hasOverflow by remember(text) { mutableStateOf(false) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A given fontSize replaces only the size of bodyLarge; all other style attributes stay.
        val bodyStyle = if (fontSize != TextUnit.Unspecified) {
            MaterialTheme.typography.bodyLarge.copy(fontSize = fontSize)
        } else {
            MaterialTheme.typography.bodyLarge
        }
        // Overflow is recorded only while collapsed. An expanded layout has no line limit and
        // would report no overflow, so the toggle could not be restored after collapsing.
        Text(
            text = annotated,
            style = bodyStyle,
            maxLines = if (expanded) Int.MAX_VALUE else collapsedMaxLines,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { layout ->
                if (!expanded) hasOverflow = layout.hasVisualOverflow
            },
        )
        // Stays visible while expanded, even though hasOverflow is unchanged, so the user can
        // collapse again.
        if (hasOverflow || expanded) {
            Text(
                text = if (expanded) "Read less" else "Read more",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .padding(top = 2.dp)
                    .clickable { expanded = !expanded },
            )
        }
    }
}

/** Strip the inline formatting wrappers, keeping their content. */
fun plainMessageText(raw: String): String {
    // Uses the same mark pattern as formatMessageBody, so "*hi* _there_" becomes "hi there".
    return raw.replace(Regex("(\\*[^*\\n]+\\*|_[^_\\n]+_|~[^~\\n]+~|`[^`\\n]+`)")) { match ->
        val t = match.value
        t.substring(1, t.length - 1)
    }
}

/**
 * Labels match exactly and by case; any label other than "Small" or "Large" gets the middle value.
 */
fun chatBodyFontSize(label: String): TextUnit = when (label) {
    "Small" -> 14.sp
    "Large" -> 18.sp
    else -> 16.sp
}

/**
 * At each label these sizes sit below the body sizes from chatBodyFontSize.
 */
fun chatPreviewFontSize(label: String): TextUnit = when (label) {
    "Small" -> 11.sp
    "Large" -> 14.sp
    else -> 12.sp
}

fun chatMetaFontSize(label: String): TextUnit = when (label) {
    "Small" -> 10.sp
    "Large" -> 12.sp
    else -> 11.sp
}

/**
 * Small and default titles are one step above the body size, while Large equals the Large body
 * size of 18sp.
 */
fun chatTitleFontSize(label: String): TextUnit = when (label) {
    "Small" -> 15.sp
    "Large" -> 18.sp
    else -> 16.sp
}

fun chatListRowVerticalPadding(label: String): Dp = when (label) {
    "Small" -> 6.dp
    "Large" -> 11.dp
    else -> 8.dp
}

/**
 * Uses the same values as chatMetaFontSize for each label.
 */
fun chatListUnreadBadgeFontSize(label: String): TextUnit = when (label) {
    "Small" -> 10.sp
    "Large" -> 12.sp
    else -> 11.sp
}
