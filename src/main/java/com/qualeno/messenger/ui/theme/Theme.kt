/*
 * Shared Material 3 theming and small reusable composables for the messenger UI. MessengerTheme
 * picks one of four color schemes from the dark and high-contrast flags and installs it with
 * MaterialTheme. The card, buttons, chip, quota bar and stepper then read their colors from
 * MaterialTheme.colorScheme, so they must be composed inside that theme to match it. Two plain
 * helpers, formatMoney and contentColorForBubble, need no composition and can be called from
 * anywhere.
 */
package com.qualeno.messenger.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Light color scheme; any role not mapped here falls back to the
 * Material 3 defaults.
 */
private val LightColors = lightColorScheme(
    primary               = GlColors.Primary,
    onPrimary             = Color.White,
    primaryContainer      = GlColors.ChipSoft,
    onPrimaryContainer    = GlColors.OnSurface,
    secondary             = GlColors.AccentSoftDark,
    onSecondary           = Color.White,
    secondaryContainer    = GlColors.AccentSoft,
    onSecondaryContainer  = GlColors.OnSurface,
    tertiary              = GlColors.Progress,
    onTertiary            = Color.White,
    background            = GlColors.Background,
    onBackground          = GlColors.OnSurface,
    surface               = GlColors.Surface,
    onSurface             = GlColors.OnSurface,
    onSurfaceVariant      = GlColors.OnSurfaceVariant,
    error                 = Color(0xFFB3261E),
    outline               = GlColors.OutlineSoft,
)

/**
 * Dark scheme used when darkTheme is true and highContrast is false; it maps fewer roles than the
 * light scheme, so containers and the remaining roles come from the darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary               = WaColors.GreenDark,
    onPrimary             = Color.White,
    secondary             = GlColors.AccentSoft,
    onSecondary           = Color(0xFF111B21),
    tertiary              = WaColors.Green,
    background            = WaColors.DarkBg,
    onBackground          = Color(0xFFE9EDEF),
    surface               = WaColors.DarkSurface,
    onSurface             = Color(0xFFE9EDEF),
    onSurfaceVariant      = Color(0xFF8696A0),
    error                 = Color(0xFFFF8A80),
    outline               = Color(0xFF3A4A5A),
)

@Composable
fun MessengerTheme(
    darkTheme: Boolean = false,
    highContrast: Boolean = false,
    content: @Composable () -> Unit,
) {
    // High contrast is checked before darkTheme, so it wins: (true, true) gives HighContrastDark,
    // (true, false) gives HighContrastLight, (false, true) gives DarkColors, and (false, false)
    // gives LightColors.
    val chosen =
        if (highContrast && darkTheme) HighContrastDark
        else if (highContrast) HighContrastLight
        else if (darkTheme) DarkColors
        else LightColors

    // Only the color scheme is replaced; typography and shapes keep the MaterialTheme defaults,
    // which the chip and stepper read through MaterialTheme.typography.
    MaterialTheme(
        colorScheme = chosen,
        content = content,
    )
}

/**
 * Light scheme for high contrast, with pure black and white for surface, background, onSurface and
 * outline; primary, secondary and error stay as dark tones under white or black text.
 */
private val HighContrastLight = lightColorScheme(
    primary                = Color(0xFF062A5C),
    onPrimary              = Color.White,
    primaryContainer       = Color(0xFFB8D0F0),
    secondary              = Color(0xFF8B2E0A),
    onSecondary            = Color.White,
    surface                = Color.White,
    onSurface              = Color.Black,
    onSurfaceVariant       = Color(0xFF1A1A1A),
    background             = Color.White,
    error                  = Color(0xFF8B0000),
    outline                = Color.Black,
)

/**
 * Dark mirror of HighContrastLight: black background, near-black surface, white text and outline,
 * and light primary and secondary under black text.
 */
private val HighContrastDark = darkColorScheme(
    primary                = Color(0xFFC8DDFF),
    onPrimary              = Color.Black,
    secondary              = Color(0xFFFFB08A),
    onSecondary            = Color.Black,
    surface                = Color(0xFF101010),
    onSurface              = Color.White,
    onSurfaceVariant       = Color(0xFFE8E8E8),
    background             = Color.Black,
    error                  = Color(0xFFFF8A80),
    outline                = Color.White,
)

/** A standard rounded card with a light 2dp shadow. */
@Composable
fun GlCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxWidth is chained after the caller's modifier, so a card always spans the available
    // width even when the caller passes its own size modifiers. Tonal elevation is 0 so the
    // surface color is not tinted, and only the 2dp shadow lifts it.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = GlShapes.Card,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        shadowElevation = 2.dp,
    ) {
        // The caller's content runs in this Column's scope with 10dp between children, and
        // contentPadding is applied inside the surface shape.
        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

/** Primary action button (full width). */
@Composable
fun GlPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The fixed 48dp height and full width make every primary button the same size. Colors come
    // from the active scheme's primary and onPrimary, so the theme choice changes them.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = enabled,
        shape = GlShapes.Button,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor   = MaterialTheme.colorScheme.onPrimary,
        ),
    ) {
        // Long labels stay on one line and end in an ellipsis instead of growing the fixed-height
        // button.
        Text(
            text = text,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Outline button variant (full width). */
@Composable
fun GlOutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Unlike GlPrimaryButton, no colors are passed, so the OutlinedButton defaults from the active
    // scheme apply.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = enabled,
        shape = GlShapes.Button,
    ) {
        Text(
            text = text,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Rounded pill that shows a selected state:
 *   - unselected: translucent `soft` fill + medium text
 *   - selected:   full `soft` fill + semi-bold text + 1.5dp primary border ring
 */
@Composable
fun GlPackChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    soft: Color = GlColors.AccentSoft,
) {
    // copy sets alpha to exactly 0.55 rather than scaling it. An opaque soft color becomes 55%
    // opaque, and a soft color that is already translucent is also set to 0.55.
    val bg = if (selected) soft else soft.copy(alpha = 0.55f)
    // Order matters here. clip comes before background and clickable, so the fill and the ripple
    // follow the chip shape. The border is only added when selected. Padding comes last, so the
    // padded area is still part of the clickable region.
    Box(
        modifier = modifier
            .clip(GlShapes.Chip)
            .background(bg)
            .then(
                if (selected) Modifier.border(
                    width = 1.5.dp,
                    color = MaterialTheme.colorScheme.primary,
                    shape = GlShapes.Chip,
                ) else Modifier,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Up to two centered lines are allowed before ellipsis, and the weight change gives a
        // second cue for selection besides the border.
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** Rounded 8dp-tall quota meter; progress is clamped to 0..1. */
@Composable
fun GlQuotaBar(
    progress: Float,
    color: Color = GlColors.Progress,
) {
    // The lambda clamps on each read, so 1.4 draws as a full bar and -0.2 as empty. The track is
    // the same color at 18% alpha.
    LinearProgressIndicator(
        progress = { progress.coerceIn(0f, 1f) },
        modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(GlShapes.Pill),
        color = color,
        trackColor = color.copy(alpha = 0.18f),
    )
}

/**
 * Quantity stepper with -/+ buttons; the reported value is kept within
 * [min, max].
 */
@Composable
fun GlQtyStepper(
    qty: Int,
    onChange: (Int) -> Unit,
    enabled: Boolean = true,
    min: Int = 1,
    max: Int = 100,
) {
    // The 28dp fixed width for the number keeps the + button from shifting as the digit count
    // changes, for example from 9 to 10.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each press subtracts one and clamps at min. The button is disabled once qty reaches min,
        // so with the defaults qty 1 cannot go lower.
        OutlinedButton(
            onClick = { onChange((qty - 1).coerceAtLeast(min)) },
            modifier = Modifier.size(44.dp),
            enabled = enabled && qty > min,
            shape = GlShapes.Chip,
            contentPadding = PaddingValues(0.dp),
        ) { Text("−", fontWeight = FontWeight.SemiBold) }
        // Shows the qty passed in, not a local copy. The displayed value only changes after the
        // caller handles onChange and recomposes with a new qty.
        Text(
            text = qty.toString(),
            modifier = Modifier.width(28.dp),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // Each press adds one and clamps at max. The button is disabled at qty 100 with the
        // default max.
        OutlinedButton(
            onClick = { onChange((qty + 1).coerceAtMost(max)) },
            modifier = Modifier.size(44.dp),
            enabled = enabled && qty < max,
            shape = GlShapes.Chip,
            contentPadding = PaddingValues(0.dp),
        ) { Text("+", fontWeight = FontWeight.SemiBold) }
    }
}

/** Format a monetary amount in the supplied currency. */
fun formatMoney(amount: Double, currency: String = "AED"): String {
    // An empty or whitespace-only currency falls back to "AED".
    val cur = currency.ifBlank { "AED" }
    // Whole amounts print without decimals, and any other amount gets two decimals in the default
    // locale. For example, 12.0 gives "12", 12.5 gives "12.50", and -3.0 gives "-3".
    val body = if (amount == amount.toLong().toDouble()) {
        "${amount.toLong()}"
    } else {
        "%.2f".format(amount)
    }
    // The currency code comes first with one space, so formatMoney(12.5, "USD") gives "USD 12.50".
    return "$cur $body"
}

/** Choose an appropriate on-bubble text color based on background luminance. */
fun contentColorForBubble(bubbleBg: Color): Color {
    // Weighted sum of the color's red, green and blue components in the 0..1 range, with green
    // weighted most. White gives 1.0, and pure red gives 0.299.
    val lum = 0.299f * bubbleBg.red + 0.587f * bubbleBg.green + 0.114f * bubbleBg.blue
    // Backgrounds brighter than 0.55 get the dark GlColors.OnSurface text, and darker ones get
    // white. For example, white bubbles use OnSurface and pure red bubbles use white.
    return if (lum > 0.55f) GlColors.OnSurface else Color.White
}
