/*
 * Turns the selected StudyTheme into a Material 3 color scheme built from the palette constants,
 * and StudyPalTheme applies that scheme together with the shared Typography to everything composed
 * inside it.
 */
package com.example.studypal.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.studypal.model.StudyTheme

/**
 * Since the when has no else branch, every StudyTheme value needs its own case here, so a new
 * theme must add a branch before this compiles.
 */
fun getStudyColorScheme(theme: StudyTheme): ColorScheme {
    return when (theme) {
        // Only the listed roles are set, and the others keep lightColorScheme defaults;
        // surfaceVariant holds the theme's card tint.
        StudyTheme.MATCHA -> lightColorScheme(
            primary = MatchaPrimary,
            onPrimary = Color.White,
            secondary = MatchaSecondary,
            onSecondary = Color.White,
            background = MatchaBackground,
            onBackground = MatchaText,
            surface = MatchaSurface,
            onSurface = MatchaText,
            surfaceVariant = MatchaCard
        )
        StudyTheme.SAKURA -> lightColorScheme(
            primary = SakuraPrimary,
            onPrimary = Color.White,
            secondary = SakuraSecondary,
            onSecondary = Color.White,
            background = SakuraBackground,
            onBackground = SakuraText,
            surface = SakuraSurface,
            onSurface = SakuraText,
            surfaceVariant = SakuraCard
        )
        // This is the one branch built on darkColorScheme, so its unset roles fall back to dark
        // defaults, and onPrimary is dark because the lavender primary is light.
        StudyTheme.CYBER_MIDNIGHT -> darkColorScheme(
            primary = MidnightPrimary,
            onPrimary = Color(0xFF120036), // Darker text on Lavender
            secondary = MidnightSecondary,
            onSecondary = Color.Black,
            background = MidnightBackground,
            onBackground = MidnightText,
            surface = MidnightSurface,
            onSurface = MidnightText,
            surfaceVariant = MidnightCard
        )
        StudyTheme.COZY_CAFE -> lightColorScheme(
            primary = CafePrimary,
            onPrimary = Color.White,
            secondary = CafeSecondary,
            onSecondary = Color.White,
            background = CafeBackground,
            onBackground = CafeText,
            surface = CafeSurface,
            onSurface = CafeText,
            surfaceVariant = CafeCard
        )
        StudyTheme.CLOUD_SKY -> lightColorScheme(
            primary = CloudPrimary,
            onPrimary = Color.White,
            secondary = CloudSecondary,
            onSecondary = Color.White,
            background = CloudBackground,
            onBackground = CloudText,
            surface = CloudSurface,
            onSurface = CloudText,
            surfaceVariant = CloudCard
        )
    }
}

@Composable
fun StudyPalTheme(
    theme: StudyTheme = StudyTheme.MATCHA,
    content: @Composable () -> Unit
) {
    // getStudyColorScheme runs again on each recomposition rather than being remembered, so a
    // changed theme argument takes effect at once.
    MaterialTheme(
        colorScheme = getStudyColorScheme(theme),
        typography = Typography,
        content = content
    )
}
