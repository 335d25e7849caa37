package ui

/**
 * Tidies a category title for display (Home's group column and title, GroupAdapter rows):
 * underscores become spaces, runs of blanks collapse to one, and the ends are trimmed. Applying it
 * twice gives the same text.
 */
object TitleFormatter {
    private val blanks = Regex("\\s+")

    fun format(title: String): String = title.replace('_', ' ').replace(blanks, " ").trim()
}
