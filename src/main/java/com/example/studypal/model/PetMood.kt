/*
 * Five pet mood states, with no extra data attached to them.
 */
package com.example.studypal.model

enum class PetMood {
    SLEEPING, STUDYING, HAPPY, TIRED, CELEBRATING
}
