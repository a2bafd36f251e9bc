package com.example.studypal.ui.components

data class SupportPlanTier(val name: String, val price: Double, val badge: String)
