/*
 * Holds one tutorial slide's emoji, title, subtitle and tip as plain strings.
 */
package com.example.studypal.ui.components

data class TutorialSlide(val emoji: String, val title: String, val subtitle: String, val tip: String)
