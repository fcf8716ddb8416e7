/*
 * Draws the Compose chrome for a call screen: a full-screen dark backdrop with a faint dashed
 * grid, a top bar, and a rounded bottom control panel. WaCallStage paints the backdrop first and
 * then composes the caller's content over it. WaCallBottomPanel picks one of three layouts from
 * connected and chromeCollapsed: a compact row, the full connected layout, or a labeled grid shown
 * before the call connects. Every button in the panel is drawn by WaRoundControl, either directly
 * or through WaLabeledControl. The functions hold no state; each control only invokes a lambda, so
 * the caller must pass updated flags on the next recomposition for any toggle to show a change.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ScreenShare
import androidx.compose.material.icons.automirrored.filled.StopScreenShare
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallNetworkQualityBadge
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Palette shared by the stage and panel; WaCallEnd fills every end-call button, and WaCallAccent
 * is the GOOD color in qualityColor.
 */
private val WaCallBg = Color(0xFF1A1A1A)
private val WaCallPanel = Color(0xFF2A2A2A)
private val WaCallAccent = GlColors.Progress
private val WaCallEnd = Color(0xFFE53935)

/**
 * Fills the whole screen with WaCallBg and draws a grid on a Canvas underneath the supplied
 * content.
 */
@Composable
fun WaCallStage(
    content: @Composable () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize().background(WaCallBg)) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The grid spacing is converted to pixels for the current density. For example, at
            // density 3 the step is 168px, so a 1080px-wide canvas gets vertical lines at x = 0,
            // 168, …, 1008, which is seven lines.
            val step = 56.dp.toPx()
            // Each grid line alternates 4px drawn and 12px gap, which gives the dotted look.
            val dash = PathEffect.dashPathEffect(floatArrayOf(4f, 12f))
            var x = 0f
            // The loop runs strictly below the width, so a line at x = 0 is drawn whenever the
            // width is positive, and no line is drawn on a zero-size canvas.
            while (x < size.width) {
                drawLine(Color.White.copy(alpha = 0.04f), Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f, pathEffect = dash)
                x += step
            }
            var y = 0f
            while (y < size.height) {
                drawLine(Color.White.copy(alpha = 0.04f), Offset(0f, y), Offset(size.width, y), strokeWidth = 1f, pathEffect = dash)
                y += step
            }
        }
        // Content is composed after the Canvas, so it is drawn on top of the grid.
        content()
    }
}

/**
 * Lays out a minimize arrow on the left, a centered title with one subtitle line, and two optional
 * action slots on the right.
 */
@Composable
fun WaCallTopBar(
    title: String,
    statusLine: String,
    showEncryptionUnderName: Boolean,
    onMinimize: () -> Unit,
    onAddPerson: (() -> Unit)?,
    onOpenChat: (() -> Unit)?,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onMinimize) {
            Icon(Icons.Default.KeyboardArrowDown, "Minimize", tint = Color.White)
        }
        // weight(1f) gives the title column all the width the side buttons leave, so long titles
        // ellipsize instead of pushing the buttons off screen.
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = title.ifBlank { "Call" },
                style = MaterialTheme.typography.titleMedium,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                softWrap = false,
            )
            // The encryption notice replaces statusLine, so the two are never shown together.
            if (showEncryptionUnderName) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Default.Lock,
                        null,
                        tint = Color.White.copy(alpha = 0.7f),
                        modifier = Modifier.size(12.dp),
                    )
                    Text(
                        "End-to-end encrypted",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White.copy(alpha = 0.7f),
                    )
                }
            } else {
                Text(
                    statusLine,
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.White.copy(alpha = 0.85f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
        }
        if (onAddPerson != null) {
            IconButton(onClick = onAddPerson) {
                Icon(Icons.Default.PersonAdd, "Add person", tint = Color.White)
            }
        } else {
            // When a callback is null, a spacer of fixed width stands in for the button, so the
            // title column keeps a similar width whether or not the action is offered.
            Spacer(Modifier.width(48.dp))
        }
        if (onOpenChat != null) {
            IconButton(onClick = onOpenChat) {
                Icon(Icons.Default.ChatBubbleOutline, "Open chat", tint = Color.White)
            }
        } else {
            Spacer(Modifier.width(48.dp))
        }
    }
}

/**
 * Renders the bottom sheet of call controls; each tap forwards to the matching callback, and the
 * caller owns all the flags that change what is shown.
 */
@Composable
fun WaCallBottomPanel(
    connected: Boolean,
    micOn: Boolean,
    cameraOn: Boolean,
    enableVideo: Boolean,
    screenSharing: Boolean,
    onHold: Boolean = false,
    audioRoute: CallAudioRoute,
    networkQuality: CallNetworkQualityBadge,
    reactionEmojis: List<String>,
    /** While connected, shows only a compact row of controls. */
    chromeCollapsed: Boolean = false,
    onToggleChrome: () -> Unit = {},
    onToggleMic: () -> Unit,
    onToggleCamera: () -> Unit,
    onFlipCamera: (() -> Unit)? = null,
    onAudioRoute: () -> Unit,
    onAudioRouteLongClick: (() -> Unit)? = null,
    onToggleHold: () -> Unit = {},
    onMore: () -> Unit,
    onShare: () -> Unit,
    onEnd: () -> Unit,
    onReaction: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
            .background(WaCallPanel)
            .padding(
                horizontal = 18.dp,
                vertical = when {
                    // The collapsed bar uses tighter vertical padding than the other two layouts.
                    connected && chromeCollapsed -> 10.dp
                    else -> 18.dp
                },
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The collapsed layout applies only while connected; before the call connects,
        // chromeCollapsed is ignored and the labeled grid is always shown.
        if (connected && chromeCollapsed) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The up arrow only calls onToggleChrome; the panel expands only if the caller
                // then passes chromeCollapsed = false.
                WaRoundControl(
                    Icons.Default.KeyboardArrowUp,
                    null,
                    onClick = onToggleChrome,
                    contentDescription = "Show call controls",
                )
                // The flip control appears only when video is enabled and a callback is supplied;
                // either being missing hides it.
                if (enableVideo && onFlipCamera != null) {
                    WaRoundControl(
                        Icons.Default.Cameraswitch,
                        null,
                        onClick = onFlipCamera,
                        contentDescription = "Flip camera",
                    )
                }
                // While the mic is muted the button is lit, meaning a white circle with a dark
                // icon.
                WaRoundControl(
                    if (micOn) Icons.Default.Mic else Icons.Default.MicOff,
                    null,
                    lit = !micOn,
                    onClick = onToggleMic,
                )
                WaRoundControl(
                    Icons.Default.CallEnd,
                    "End",
                    onClick = onEnd,
                    fill = WaCallEnd,
                )
            }
        } else if (connected) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The route button is lit for every route except the earpiece. A long press goes
                // to onAudioRouteLongClick when one is provided, and a short tap always goes to
                // onAudioRoute.
                WaRoundControl(
                    audioRouteIcon(audioRoute),
                    null,
                    lit = audioRoute != CallAudioRoute.EARPIECE,
                    onClick = onAudioRoute,
                    onLongClick = onAudioRouteLongClick,
                    contentDescription = "Speaker · long-press Bluetooth",
                )
                // The camera button is never lit, and it appears even when enableVideo is false;
                // only its icon reflects cameraOn.
                WaRoundControl(
                    if (cameraOn) Icons.Default.Videocam else Icons.Default.VideocamOff,
                    null,
                    onClick = onToggleCamera,
                )
                if (enableVideo && onFlipCamera != null) {
                    WaRoundControl(
                        Icons.Default.Cameraswitch,
                        null,
                        onClick = onFlipCamera,
                        contentDescription = "Flip camera",
                    )
                }
                WaRoundControl(
                    if (micOn) Icons.Default.Mic else Icons.Default.MicOff,
                    null,
                    lit = !micOn,
                    onClick = onToggleMic,
                )
                // Both the icon and the label swap with onHold: Pause and "Hold" while active,
                // PlayArrow and "Resume" while held. The label is shown as text under the button.
                WaRoundControl(
                    if (onHold) Icons.Default.PlayArrow else Icons.Default.Pause,
                    if (onHold) "Resume" else "Hold",
                    lit = onHold,
                    onClick = onToggleHold,
                )
            }
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.Lock,
                    null,
                    tint = Color.White.copy(alpha = 0.55f),
                    modifier = Modifier.size(12.dp),
                )
                Text(
                    "End-to-end encrypted",
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.55f),
                )
            }
            // The reaction strip appears only when video is disabled. At most six emojis are
            // shown; with an empty list the row is empty, but the 12dp spacer above it is still
            // added.
            if (!enableVideo) {
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    reactionEmojis.take(6).forEach { emoji ->
                        Text(
                            emoji,
                            modifier = Modifier
                                .clip(CircleShape)
                                .clickable { onReaction(emoji) }
                                .padding(6.dp),
                            fontSize = 26.sp,
                        )
                    }
                }
            }
            // The quality row appears only for POOR, so here qualityColor and qualityLabel always
            // resolve to the red tint and "Weak connection".
            if (networkQuality == CallNetworkQualityBadge.POOR) {
                Spacer(Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Default.SignalCellularAlt,
                        null,
                        tint = qualityColor(networkQuality),
                        modifier = Modifier.size(16.dp),
                    )
                    Text(
                        qualityLabel(networkQuality),
                        style = MaterialTheme.typography.labelMedium,
                        color = qualityColor(networkQuality),
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The hide arrow is offered only when video is enabled; without it, the full
                // layout has just the end button in this row.
                if (enableVideo) {
                    WaRoundControl(
                        Icons.Default.KeyboardArrowDown,
                        null,
                        onClick = onToggleChrome,
                        contentDescription = "Hide call controls",
                    )
                }
                WaRoundControl(
                    Icons.Default.CallEnd,
                    "End",
                    onClick = onEnd,
                    fill = WaCallEnd,
                )
            }
        } else {
            // Layout before the call connects: two rows of labeled buttons. More and Share appear
            // only here.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                WaLabeledControl(
                    audioRouteIcon(audioRoute),
                    "Audio",
                    lit = audioRoute != CallAudioRoute.EARPIECE,
                    onClick = onAudioRoute,
                    onLongClick = onAudioRouteLongClick,
                )
                WaLabeledControl(
                    if (enableVideo && cameraOn) Icons.Default.Videocam else Icons.Default.VideocamOff,
                    "Video",
                    lit = false,
                    onClick = onToggleCamera,
                )
                WaLabeledControl(
                    if (micOn) Icons.Default.Mic else Icons.Default.MicOff,
                    "Mute",
                    lit = !micOn,
                    onClick = onToggleMic,
                )
            }
            // A wider gap separates the two rows of labeled buttons.
            Spacer(Modifier.height(18.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                WaLabeledControl(Icons.Default.MoreHoriz, "More", lit = false, onClick = onMore)
                // Share is lit while screenSharing is true, and its icon switches to the
                // stop-sharing glyph.
                WaLabeledControl(
                    if (screenSharing) Icons.AutoMirrored.Filled.StopScreenShare else Icons.AutoMirrored.Filled.ScreenShare,
                    "Share",
                    lit = screenSharing,
                    onClick = onShare,
                )
                WaLabeledControl(
                    Icons.Default.CallEnd,
                    "End",
                    lit = false,
                    onClick = onEnd,
                    fill = WaCallEnd,
                )
            }
        }
    }
}

/**
 * Draws one 58dp circular button with a 26dp icon and an optional caption underneath.
 */
@Composable
private fun WaRoundControl(
    icon: ImageVector,
    label: String?,
    lit: Boolean = false,
    onClick: () -> Unit,
    fill: Color? = null,
    onLongClick: (() -> Unit)? = null,
    contentDescription: String? = null,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // fill takes precedence over lit. If fill is null, a lit button is solid white and an
        // unlit one is translucent white.
        val bg = fill ?: if (lit) Color.White else Color.White.copy(alpha = 0.14f)
        Box(
            modifier = Modifier
                .size(58.dp)
                .clip(CircleShape)
                .background(bg)
                .then(
                    if (onLongClick != null) {
                        Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick)
                    } else {
                        Modifier.clickable(onClick = onClick)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon,
                contentDescription ?: label,
                tint = when {
                    fill != null -> Color.White
                    // A lit button has a white background, so its icon switches to near-black for
                    // contrast. A filled button always keeps a white icon.
                    lit -> Color(0xFF111111)
                    else -> Color.White
                },
                modifier = Modifier.size(26.dp),
            )
        }
        // The caption is shown only for a non-blank label, so buttons given only a
        // contentDescription show no text.
        if (label != null && label.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.8f),
            )
        }
    }
}

/**
 * Always passes a non-null label, so the caption is shown and also serves as the icon's
 * description, since no separate contentDescription is forwarded.
 */
@Composable
private fun WaLabeledControl(
    icon: ImageVector,
    label: String,
    lit: Boolean,
    onClick: () -> Unit,
    fill: Color? = null,
    onLongClick: (() -> Unit)? = null,
) {
    WaRoundControl(icon, label, lit, onClick, fill, onLongClick)
}

/**
 * Each audio route maps to its own icon; because the when is used as an expression, a new
 * CallAudioRoute value must be added here before the code compiles.
 */
private fun audioRouteIcon(route: CallAudioRoute): ImageVector =
    when (route) {
        CallAudioRoute.SPEAKER -> Icons.AutoMirrored.Filled.VolumeUp
        CallAudioRoute.BLUETOOTH -> Icons.Default.Bluetooth
        CallAudioRoute.WIRED -> Icons.Default.Headset
        CallAudioRoute.EARPIECE -> Icons.Default.Hearing
    }

/**
 * Tint for each quality badge. UNKNOWN uses a dimmed white instead of a status color.
 */
private fun qualityColor(badge: CallNetworkQualityBadge): Color =
    when (badge) {
        CallNetworkQualityBadge.GOOD -> WaCallAccent
        CallNetworkQualityBadge.FAIR -> Color(0xFFFFB300)
        CallNetworkQualityBadge.POOR -> Color(0xFFE57373)
        CallNetworkQualityBadge.UNKNOWN -> Color.White.copy(alpha = 0.65f)
    }

/**
 * Text for each quality badge. UNKNOWN reads as a connecting state rather than a quality rating.
 */
private fun qualityLabel(badge: CallNetworkQualityBadge): String =
    when (badge) {
        CallNetworkQualityBadge.GOOD -> "Good connection"
        CallNetworkQualityBadge.FAIR -> "Fair connection"
        CallNetworkQualityBadge.POOR -> "Weak connection"
        CallNetworkQualityBadge.UNKNOWN -> "Connecting…"
    }
