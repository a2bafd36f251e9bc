package com.example.studypal.theme

import androidx.compose.ui.graphics.Color

val MatchaPrimary = Color(0xFF4A7C59)
val MatchaSecondary = Color(0xFF8FB996)
val MatchaBackground = Color(0xFFF9F7F1)
val MatchaSurface = Color(0xFFFFFFFF)
val MatchaCard = Color(0xFFEFF5ED) // Lighter green for cards
val MatchaText = Color(0xFF223326) // Dark green text

val SakuraPrimary = Color(0xFFD85A7F)
val SakuraSecondary = Color(0xFFEEA5B9)
val SakuraBackground = Color(0xFFFFF4F7)
val SakuraSurface = Color(0xFFFFFFFF)
val SakuraCard = Color(0xFFFDE8EE)
val SakuraText = Color(0xFF3B1E28)


val MidnightPrimary = Color(0xFFB388FF) // Lavender
val MidnightSecondary = Color(0xFF00E5FF) // Cyan accent
val MidnightBackground = Color(0xFF0D0C1D) // Deep Navy
val MidnightSurface = Color(0xFF19182C)
val MidnightCard = Color(0xFF23223B) // Slightly lighter card
val MidnightText = Color(0xFFF0F0FF) // Off-white


val CafePrimary = Color(0xFF8B5A3E) // Coffee Brown
val CafeSecondary = Color(0xFFC49A7A) // Light Tan
val CafeBackground = Color(0xFFFBF6EF) // Cream
val CafeSurface = Color(0xFFFFFFFF)
val CafeCard = Color(0xFFF4EBE1) // Light warm grey
val CafeText = Color(0xFF2B1D14) // Dark brown


val CloudPrimary = Color(0xFF2D7FF9) // Sky Blue
val CloudSecondary = Color(0xFF80B3FF) // Pale Blue
val CloudBackground = Color(0xFFF3F7FC) // Ice Blue
val CloudSurface = Color(0xFFFFFFFF)
val CloudCard = Color(0xFFE5EEFA) // Lighter sky
val CloudText = Color(0xFF16253D) // Deep Navy Blue

// Shared / Adaptable
val GoldCoin = Color(0xFFFFB300)
val StreakFire = Color(0xFFFF5722)
val SoftSuccess = Color(0xFF4CAF50)
