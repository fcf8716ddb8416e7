/*
 * Turns presence data (ISO-8601 last-seen strings, optional online flags and typer names) into
 * status text and colours, and draws an animated typing indicator. isOnline and formatLastSeen
 * both parse through parseInstant, which yields null on malformed input, so a bad timestamp falls
 * back to offline or "last seen recently" instead of throwing. All time checks read Instant.now
 * and the system default zone, so the output follows the device clock and zone.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.ui.graphics.Color
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Presence strings and colours. */
object PresenceUi {
  val OnlineGreen = Color(0xFF1FA855)
  val OfflineGrey = Color(0xFF8696A0)
  /**
   * Created with the default locale; "h:mm a" gives 12-hour times such as 3:07 PM.
   */
  private val timeFmt = DateTimeFormatter.ofPattern("h:mm a")
  private val dayTimeFmt = DateTimeFormatter.ofPattern("MMM d, h:mm a")

  fun isOnline(lastSeenAt: String?, isOnlineFlag: Boolean? = null): Boolean {
    // An explicit flag wins; only a null flag falls back to the timestamp, which counts as online
    // up to 90 seconds old, so 91 seconds is offline.
    if (isOnlineFlag == true) return true
    if (isOnlineFlag == false) return false
    if (lastSeenAt.isNullOrBlank()) return false
    val last = parseInstant(lastSeenAt) ?: return false
    return ChronoUnit.SECONDS.between(last, Instant.now()) <= 90
  }

  /**
   * Whether a presence/typing event applies to a chat row.
   * [isGroupOrRoom] rows never match.
   */
  fun matchesPresenceEvent(
    peerId: Long?,
    rowConversationUuid: String?,
    eventUserId: Long?,
    eventConversationUuid: String?,
    isGroupOrRoom: Boolean,
  ): Boolean {
    // Checked first, so group and room rows fail even when ids or uuids match.
    if (isGroupOrRoom) return false
    if (eventUserId != null && peerId != null && eventUserId == peerId) return true
    // Uuids are trimmed and blanks rejected, so two rows with missing uuids never match each
    // other.
    val evConv = eventConversationUuid?.trim().orEmpty()
    val rowConv = rowConversationUuid?.trim().orEmpty()
    return evConv.isNotEmpty() && rowConv.isNotEmpty() && evConv == rowConv
  }

  fun formatPresenceSubtitle(
    typing: Boolean,
    online: Boolean,
    lastSeenAt: String?,
    hidePeerLastSeen: Boolean = false,
  ): String? = when {
    // Branch order matters: typing beats everything, and hidePeerLastSeen yields null even for an
    // online peer.
    typing -> "typing…"
    hidePeerLastSeen -> null
    online -> "Online"
    lastSeenAt.isNullOrBlank() -> "Offline"
    else -> formatLastSeen(lastSeenAt)
  }

  /** Chat-list preview line while someone is typing. */
  fun formatListTypingPreview(isGroup: Boolean, typerName: String?): String {
    val name = typerName?.trim().orEmpty()
    // A placeholder name of "Someone", in any case, counts as no name; direct chats always get
    // plain "typing…".
    return if (isGroup && name.isNotEmpty() && !name.equals("Someone", ignoreCase = true)) {
      "$name is typing…"
    } else {
      "typing…"
    }
  }

  fun formatTypingLabel(isGroup: Boolean, typerNames: Collection<String>): String {
    // Names are trimmed, blanks dropped and duplicates merged before counting, so [" Ann", "Ann",
    // ""] yields "Ann is typing…"; four or more names fall to the generic line.
    val names = typerNames.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    if (names.isEmpty()) return "typing…"
    if (!isGroup) return "typing…"
    if (names.size == 1) return "${names.first()} is typing…"
    if (names.size == 2) return "${names[0]} and ${names[1]} are typing…"
    if (names.size == 3) return "${names[0]}, ${names[1]} and ${names[2]} are typing…"
    return "Several people are typing…"
  }

  fun formatLastSeen(iso: String): String {
    val instant = parseInstant(iso) ?: return "last seen recently"
    val zone = ZoneId.systemDefault()
    val zlast = instant.atZone(zone)
    val now = Instant.now()
    // Whole minutes, rounded down; a future timestamp gives a negative count and reads as just
    // now.
    val minutes = ChronoUnit.MINUTES.between(instant, now)
    val today = LocalDate.now(zone)
    val date = zlast.toLocalDate()
    // Calendar-day difference in the system zone, not 24-hour periods: seen at 23:00 yesterday
    // with now 01:30 is 150 minutes and reads as yesterday.
    val daysAgo = ChronoUnit.DAYS.between(date, today)

    return when {
      minutes < 1 -> "last seen just now"
      minutes < 60 -> "last seen $minutes min${if (minutes == 1L) "" else "s"} ago"
      daysAgo == 0L -> "last seen today at ${zlast.format(timeFmt)}"
      daysAgo == 1L -> "last seen yesterday at ${zlast.format(timeFmt)}"
      // Two to six days shows the weekday in the default locale; anything older falls to month and
      // day.
      daysAgo in 2..6 -> {
        val day = zlast.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())
        "last seen $day at ${zlast.format(timeFmt)}"
      }
      else -> "last seen ${zlast.format(dayTimeFmt)}"
    }
  }

  private fun parseInstant(iso: String): Instant? =
    runCatching { Instant.parse(iso) }.getOrNull()
}

/**
 * Three pulsing dots used as a "user is typing…" indicator.
 */
@Composable
fun TypingDots(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    dotSize: Dp = 5.dp,
) {
    val transition = rememberInfiniteTransition(label = "typing-dots")

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // All dots share one transition; each fades from 0.25 to 1 over 420 ms after a staggered
        // delay, then reverses, so they pulse in sequence.
        listOf(0, 160, 320).forEach { delay ->
            val alpha by transition.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 420, delayMillis = delay),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "typing-dot-${delay}",
            )
            Box(
                modifier = Modifier
                    .size(dotSize)
                    .alpha(alpha)
                    .background(color, CircleShape),
            )
        }
    }
}
