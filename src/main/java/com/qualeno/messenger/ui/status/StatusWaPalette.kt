/*
 * Holds fixed colours for the status screens, plus helpers that turn a stored hex string, style
 * code and body length into a background colour, a readable text colour and font settings.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import java.util.Locale

object StatusWaPalette {
    val ScreenBg = Color(0xFF0B141A)
    val TopBar = Color(0xFF1F2C34)
    val OnBar = Color(0xFFE9EDEF)
    val Muted = Color(0xFF8696A0)
    val FabPrimary = Color(0xFF00A884)
    val FabSecondary = Color(0xFF233138)
    val RingGreen = Color(0xFF25D366)
    val RingGray = Color(0xFF8696A0)

    /** Default text status background */
    val DefaultTextBg = Color(0xFF075E54)

    /**
     * These are six-digit hex strings without a leading #, in the form colorFromHex accepts.
     */
    val TextBgHexes = listOf(
        "075E54", "128C7E", "25D366", "34B7F1", "7C4DFF", "E91E63", "FF5722", "FFC107",
        "795548", "263238", "000000", "FFFFFF"
    )

    fun colorFromHex(hex: String?): Color {
        val clean = hex?.trim()?.removePrefix("#")?.uppercase(Locale.ROOT).orEmpty()
        // Three-digit shorthand doubles each digit, so "0F8" becomes "00FF88". Null input, or any
        // length other than 3 or 6, returns DefaultTextBg.
        val normalized = when (clean.length) {
            3 -> clean.map { "$it$it" }.joinToString("")
            6 -> clean
            else -> return DefaultTextBg
        }
        // If parseColor throws on non-hex characters, DefaultTextBg is returned instead.
        return runCatching {
            Color(android.graphics.Color.parseColor("#$normalized"))
        }.getOrElse { DefaultTextBg }
    }

    fun textOnBg(bg: Color): Color {
        // Weighted luminance of the 0 to 1 channels: white scores 1.0, above 0.62, and gets dark
        // text, while black scores 0 and gets white text.
        val lum = 0.299f * bg.red + 0.587f * bg.green + 0.114f * bg.blue
        return if (lum > 0.62f) Color(0xFF111B21) else Color.White
    }

    fun fontSize(style: Int?, bodyLen: Int): TextUnit {
        // A null style counts as 0. Longer bodies get smaller sizes, so style 0 with 50 characters
        // gives 26.sp.
        val base = when (style ?: 0) {
            1 -> if (bodyLen > 80) 26.sp else 36.sp // bold
            2 -> if (bodyLen > 80) 22.sp else 30.sp // serif
            else -> when {
                bodyLen > 120 -> 22.sp
                bodyLen > 40 -> 26.sp
                else -> 32.sp
            }
        }
        return base
    }

    fun fontFamily(style: Int?): FontFamily =
        when (style ?: 0) {
            2 -> FontFamily.Serif
            else -> FontFamily.SansSerif
        }

    fun fontWeight(style: Int?): FontWeight =
        when (style ?: 0) {
            1 -> FontWeight.Bold
            else -> FontWeight.Medium
        }
}
