/*
 * Lists five bottom tabs, each pairing a text label with an emoji icon.
 */
package com.example.studypal.ui.main

enum class BottomTab(val label: String, val icon: String) {
    TIMER("Focus", "⏱️"), PLANNER("Planner", "📋"), PET("Pet", "🐾"), STATS("Stats", "📊"),
    ABOUT("About", "🏢");
}
