package parental

import java.text.Normalizer
import java.util.Locale

/**
 * Tells whether a category, subgenre or group title names adult content ("ADULTOS", "XXX",
 * "+18" ...). Accents and case do not matter; null or blank is never adult.
 */
object AdultFilter {
    private val MARKERS = listOf("ADULT", "XXX", "+18", "18+", "EROTIC", "PORN")

    fun isAdult(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        val upper = Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .uppercase(Locale.ROOT)
        return MARKERS.any { upper.contains(it) }
    }
}
