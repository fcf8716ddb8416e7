/*
 * Renders a full-size animated panel for a TvChannel: a header with the channel's name and badge,
 * four label/value rows picked by its canvas kind, and its honesty text pinned to the bottom. One
 * infinite transition drives a phase that becomes a sine value in [-1, 1]. boardRows adds that
 * value, scaled, to fixed base numbers so the numeric rows drift, and fitClock turns it into a
 * seconds string. The rows are rebuilt on every animation frame, so the board needs no data beyond
 * the channel itself.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Animated board drawn for a channel: a header, a few label/value rows chosen by the channel's
 * canvas kind, and the channel's honesty note at the bottom.
 */
@Composable
fun TvCanvasBoard(channel: TvChannel, modifier: Modifier = Modifier) {
    // The animation keeps running for as long as this composable stays in composition; the label
    // only names it for tooling.
    val infinite = rememberInfiniteTransition(label = "tv-board")
    // pulse rises linearly from 0 to 1 over 9000 ms and then restarts at 0. It is read through
    // `by` during composition, so each frame's new value recomposes this function.
    val pulse by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 9000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "tv-pulse",
    )
    // This gives one full sine period per 9-second cycle, for example pulse 0.25 gives 1 and pulse
    // 0.75 gives -1. Since sin(0) equals sin(2π), the restart from 1 back to 0 causes no visible
    // jump.
    val wobble = sin(pulse * PI * 2).toFloat()
    // The rows are recomputed on every recomposition, so numeric values follow wobble frame by
    // frame.
    val rows = boardRows(channel.canvas, wobble)

    // background is applied before padding, so the gradient covers the whole box while the content
    // is inset by 16 dp horizontally and 12 dp vertically. The gradient runs top to bottom from
    // the channel color, through the same color at 82% alpha, to a fixed dark color.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        channel.color,
                        channel.color.copy(alpha = 0.82f),
                        Color(0xFF0A1520),
                    ),
                ),
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This header line is the same fixed string for every channel.
            Text(
                text = "Lumora TV · always-on desk",
                style = MaterialTheme.typography.labelMedium,
                color = Color.White.copy(alpha = 0.72f),
                fontWeight = FontWeight.SemiBold,
            )
            // The name is clipped to one line with an ellipsis. The badge below has no line limit.
            Text(
                text = channel.name,
                style = MaterialTheme.typography.titleLarge,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = channel.badge,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.55f),
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(10.dp))
            // In each pair, first is the label and second is the value. SpaceBetween places them
            // at opposite edges of the row.
            rows.forEach { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = row.first,
                        color = Color.White.copy(alpha = 0.78f),
                        fontSize = 14.sp,
                    )
                    // A monospace font keeps every digit the same width, so values that change
                    // each frame do not shift sideways as their digits change.
                    Text(
                        text = row.second,
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
            // The weight takes whatever height is left in the column, which pushes the honesty
            // text to the bottom. This depends on the Column filling max size. If the header and
            // rows use all the height, the spacer gets none.
            Spacer(Modifier.weight(1f))
            // The honesty text is limited to two lines, then ellipsized.
            Text(
                text = channel.honesty,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.62f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The when has no else branch, so every TvCanvasKind must have a branch here, and adding a kind
 * means adding one. Each branch returns exactly four pairs. Numeric values are base plus amplitude
 * times wobble. For example, EURUSD is 1.0842 + 0.0011 * wobble, which spans 1.0831 to 1.0853 as
 * wobble goes from -1 to 1.
 */
private fun boardRows(kind: TvCanvasKind, wobble: Float): List<Pair<String, String>> = when (kind) {
    TvCanvasKind.FxMajor -> listOf(
        "EURUSD" to format4(1.0842 + 0.0011 * wobble),
        "GBPUSD" to format4(1.2688 + 0.0014 * wobble),
        "USDJPY" to format2(149.42 + 0.18 * wobble),
        "USDCHF" to format4(0.8812 + 0.0008 * wobble),
    )
    TvCanvasKind.FxCross -> listOf(
        "EURGBP" to format4(0.8544 + 0.0007 * wobble),
        "EURJPY" to format2(162.10 + 0.22 * wobble),
        "GBPJPY" to format2(189.55 + 0.28 * wobble),
        "AUDUSD" to format4(0.6621 + 0.0010 * wobble),
    )
    // The XAUUSD expression matches the Gold row under Metals, so both boards show the same number
    // at the same moment.
    TvCanvasKind.Gold -> listOf(
        "XAUUSD" to format2(2412.4 + 2.4 * wobble),
        "Unit" to "oz",
        "Board" to "demo",
        "Feed" to "delayed",
    )
    TvCanvasKind.Silver -> listOf(
        "XAGUSD" to format2(28.64 + 0.12 * wobble),
        "Unit" to "oz",
        "Board" to "demo",
        "Feed" to "delayed",
    )
    TvCanvasKind.Oil -> listOf(
        "WTI" to format2(78.35 + 0.42 * wobble),
        "Brent" to format2(82.10 + 0.38 * wobble),
        "Board" to "demo",
        "Feed" to "delayed",
    )
    TvCanvasKind.Metals -> listOf(
        "Gold" to format2(2412.4 + 2.4 * wobble),
        "Silver" to format2(28.64 + 0.12 * wobble),
        "Copper" to format2(4.12 + 0.03 * wobble),
        "Feed" to "delayed",
    )
    TvCanvasKind.MarketsOpen -> listOf(
        "US100" to format2(17840.0 + 18.0 * wobble),
        "DE40" to format2(18210.0 + 14.0 * wobble),
        "UK100" to format2(8240.0 + 9.0 * wobble),
        "Feed" to "delayed",
    )
    // FxBoard and FxCalm share one list. Its EURUSD row uses the same expression as the FxMajor
    // branch.
    TvCanvasKind.FxBoard, TvCanvasKind.FxCalm -> listOf(
        "Majors" to "ON",
        "EURUSD" to format4(1.0842 + 0.0011 * wobble),
        "Spread" to "demo",
        "Mode" to "delayed",
    )
    TvCanvasKind.UrduDesk -> listOf(
        "Desk" to "OPEN",
        "War live" to "off",
        "Cable" to "no",
        "Label" to "GL",
    )
    TvCanvasKind.SpaceBoard -> listOf(
        "Orbit" to "board",
        "Public HLS" to "ok",
        "Kids" to "ok",
        "Label" to "GL",
    )
    TvCanvasKind.SportsDesk, TvCanvasKind.SportsTalk -> listOf(
        "Mode" to "news",
        "Matches" to "off",
        "League TV" to "no",
        "Honesty" to "desk",
    )
    // This is the only branch whose value comes from fitClock rather than a fixed base and
    // amplitude.
    TvCanvasKind.PlayFit -> listOf(
        "Set" to "3 / 12",
        "Timer" to fitClock(wobble),
        "Rest" to "45s",
        "Live class" to "no",
    )
    TvCanvasKind.MoneyHour -> listOf(
        "Desk" to "OPEN",
        "Tone" to "calm",
        "War pack" to "off",
        "Source" to "GL",
    )
    TvCanvasKind.Outdoor -> listOf(
        "Sky" to "clear",
        "Wind" to "light",
        "Combat" to "off",
        "Mode" to "calm",
    )
    TvCanvasKind.ArDesk -> listOf(
        "Desk" to "OPEN",
        "War live" to "off",
        "Cable" to "no",
        "Label" to "GL",
    )
    // BizNews, BizDesk and MoneyHour return identical rows, so changing one of them does not
    // change the others.
    TvCanvasKind.BizNews -> listOf(
        "Desk" to "OPEN",
        "Tone" to "calm",
        "War pack" to "off",
        "Source" to "GL",
    )
    TvCanvasKind.BizDesk -> listOf(
        "Desk" to "OPEN",
        "Tone" to "calm",
        "War pack" to "off",
        "Source" to "GL",
    )
    TvCanvasKind.CricketDesk -> listOf(
        "Sport" to "cricket",
        "Live match" to "off",
        "IPL TV" to "no",
        "Mode" to "desk",
    )
    TvCanvasKind.FootballDesk -> listOf(
        "Sport" to "football",
        "Live match" to "off",
        "EPL TV" to "no",
        "Mode" to "desk",
    )
    TvCanvasKind.EnDesk -> listOf(
        "Desk" to "EN",
        "Public" to "on",
        "Cable" to "no",
        "Label" to "GL",
    )
    TvCanvasKind.IndianDesk -> listOf(
        "Desk" to "IN",
        "Cable" to "no",
        "Match TV" to "off",
        "Label" to "GL",
    )
    TvCanvasKind.Brand -> listOf(
        "Lumora" to "TV",
        "Public" to "on",
        "Cable" to "no",
        "War" to "off",
    )
    // TrNews, TrDocs and TrWorld return identical rows in separate branches. TrKids and KidsStory
    // also match each other, as do UrduDesk and ArDesk.
    TvCanvasKind.TrNews -> listOf(
        "Lang" to "TR",
        "Logo" to "GL",
        "Private TV" to "no",
        "War" to "off",
    )
    TvCanvasKind.TrDocs -> listOf(
        "Lang" to "TR",
        "Logo" to "GL",
        "Private TV" to "no",
        "War" to "off",
    )
    TvCanvasKind.TrWorld -> listOf(
        "Lang" to "TR",
        "Logo" to "GL",
        "Private TV" to "no",
        "War" to "off",
    )
    TvCanvasKind.TrKids -> listOf(
        "Pack" to "kids",
        "Brands" to "off",
        "Safe" to "on",
        "Label" to "GL",
    )
    TvCanvasKind.KidsStory -> listOf(
        "Pack" to "kids",
        "Brands" to "off",
        "Safe" to "on",
        "Label" to "GL",
    )
}

/**
 * Locale.US keeps a '.' decimal separator whatever the device locale is. For example, 1.08311
 * becomes "1.0831".
 */
private fun format4(value: Double): String = String.format(Locale.US, "%.4f", value)
private fun format2(value: Double): String = String.format(Locale.US, "%.2f", value)

private fun fitClock(wobble: Float): String {
    // abs(wobble) is in [0, 1], so the added part runs from 0 to 44 before truncation and sec
    // stays within 15..59. For example, wobble 0 gives 59 and |wobble| 1 gives 15. The result is
    // always a two-digit seconds field, and the minutes part stays at a fixed 0.
    val sec = 15 + ((1f - abs(wobble)) * 44).toInt()
    val s = sec
    return String.format(Locale.US, "0:%02d", s)
}
