/*
 * Defines brand colours and builds light and dark Material 3 schemes from them;
 * AirPointReadingTheme picks one of them by the system dark-mode setting and applies it to its
 * content.
 */
package org.melvovik.airpointreading.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val BrandGreen = Color(0xFF356859)        // 主色绿
val BrandCream = Color(0xFFF7F5EE)        // 背景米白
val BrandGold = Color(0xFFE7A84B)         // 强调暖黄
val BrandInk = Color(0xFF24332E)          // 文本深色
val BrandBlue = Color(0xFF5079A4)

private val LightColors = lightColorScheme(
    primary = BrandGreen,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD7EBE2),
    onPrimaryContainer = BrandInk,
    secondary = BrandGold,
    background = BrandCream,
    onBackground = BrandInk,
    surface = Color(0xFFFFFEFA),
    onSurface = BrandInk,
    surfaceVariant = Color(0xFFECEBE4),
)

/**
 * Only primary and secondary are set here, so other roles keep their darkColorScheme defaults and
 * the cream and ink colours never appear in dark mode.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF9ED5BD),
    secondary = Color(0xFFF0BE72),
)

@Composable
fun AirPointReadingTheme(content: @Composable () -> Unit) {
    // Typography reuses the enclosing theme's typography, or the Material defaults at the root.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        typography = MaterialTheme.typography,
        content = content,
    )
}
