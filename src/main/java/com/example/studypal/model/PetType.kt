/*
 * Pet species, each carrying a display name, an emoji and a one-line description.
 */
package com.example.studypal.model

enum class PetType(val displayName: String, val emoji: String, val description: String) {
    /**
     * CAT's display name, Mochi, is the same as FocusPet's default name, and CAT is FocusPet's
     * default type.
     */
    CAT("Mochi", "🐱", "A gentle kitten who loves reading textbooks and cozy naps."),
    BUNNY("Sprout", "🐰", "An energetic bunny who gets excited over solved math equations!"),
    SHIBA("Boba", "🐕", "A loyal companion who cheers you on through long study sessions."),
    FROG("Matcha", "🐸", "A calm zen frog who keeps you centered and stress-free."),
    BEAR("Cosmo", "🐻", "A sleepy bear who wakes up only to crush tough science problems.")
}
