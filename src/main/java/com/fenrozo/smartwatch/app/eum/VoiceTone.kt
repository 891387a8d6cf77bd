/*
 * Pairs each voice tone with a string code, a list index and a display string resource, where code
 * and index differ; unmatched lookups fall back to STANDARD_FEMALE.
 */
package com.fenrozo.smartwatch.app.eum

import com.fenrozo.smartwatch.app.R

enum class VoiceTone(
    val code: String,
    val index: Int,
    val displayNameResId: Int
) {
    EMOTIONAL_MALE("3", 0, R.string.emotional_male_voice),
    KIND_MALE("1", 1, R.string.kind_male_voice),
    STANDARD_FEMALE("0", 2, R.string.standard_female_anchor),
    CHILD("4", 3, R.string.child_voice);

    companion object {
        /**
         * A null or unmatched code, such as "2", returns STANDARD_FEMALE, while "4" returns CHILD.
         */
        fun fromCode(code: String?): VoiceTone {
            return values().find { it.code == code } ?: STANDARD_FEMALE
        }

        fun fromIndex(index: Int): VoiceTone {
            return values().find { it.index == index } ?: STANDARD_FEMALE
        }

        fun getDefault(): VoiceTone {
            return STANDARD_FEMALE
        }
    }
}
