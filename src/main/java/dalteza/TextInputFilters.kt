/*
 * Collects Android InputFilter implementations and the helpers that build them. Each filter
 * returns null to accept the typed text, or returns replacement text. The with… helpers copy the
 * EditText's current filters, put new ones in front and return the array; they do not assign it,
 * so the caller must set it. Several filters test the whole source against a pattern first. If
 * that fails, they rebuild the text from only the single characters that match.
 */
package dalteza

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import java.util.Locale
import java.util.regex.Pattern

object TextInputFilters {

    /**
     * After both inserts the order is TitleCaseFilter, PassThroughFilter, then the existing
     * filters, and Android applies filters in array order.
     */
    fun withTitleCaseFilters(editText: EditText): Array<InputFilter> {
        val existingFilters = editText.filters.toMutableList()
        existingFilters.add(0, PassThroughFilter())
        existingFilters.add(0, TitleCaseFilter)
        return existingFilters.toTypedArray()
    }

    fun createLowerCaseFilter(): InputFilter {
        return LowerCaseFilter()
    }

    fun createLowerCaseFilterCompat(): InputFilter {
        return LowerCaseCompatFilter()
    }

    fun withAlphanumericFilters(editText: EditText): Array<InputFilter> {
        val existingFilters = editText.filters.toMutableList()
        existingFilters.add(0, AlphanumericFilter())
        // Index 0 then 1 puts the letter/digit filter before lowercasing. For example, "A-b"
        // becomes "Ab", then "ab".
        existingFilters.add(1, LowerCaseAllFilter())
        return existingFilters.toTypedArray()
    }


    class PassThroughFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val resultBuilder = StringBuilder()

            // Iterate over each character in the input
            for (i in start until end) {
                val inputChar = source[i]
                resultBuilder.append(inputChar)
            }

            // Every character is copied, so the lengths always match and this filter always
            // returns null, keeping the input unchanged.
            return if (resultBuilder.length == end - start) null else resultBuilder.toString()
        }
    }

    private object TitleCaseFilter : InputFilter {
        override fun filter(
            sequence: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): String {
            // Only start..end is converted, with the text before dstart deciding word starts, and a
            // String is always returned, so the insertion is always replaced.
            val prefix = dest.subSequence(0, dstart).toString()
            // Example: dest "hello", dstart 5, typing " w" gives "hello w", then "Hello W", and
            // substring(5) leaves " W". Typing "A" after "h" gives "hA", then "Ha", so "a" is
            // inserted.
            return toTitleCase(prefix + sequence.subSequence(start, end)).substring(prefix.length)
        }
    }

    /**
     * Capitalizes the first non-whitespace character at the start and after each whitespace, and
     * lowercases the rest of each word. Whitespace itself is unchanged; for example, "mcDONALD x"
     * becomes "Mcdonald X".
     */
    private fun toTitleCase(s: String): String {
        val builder = StringBuilder(s)

        val length = builder.length

        var capitalizeNext = true

        for (index in 0 until length) {
            val c = builder[index]

            if (capitalizeNext) {
                if (!Character.isWhitespace(c)) {
                    builder.setCharAt(index, c.titlecaseChar())
                    capitalizeNext = false
                }
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                } else {
                    builder.setCharAt(index, c.lowercaseChar())
                }
            }
        }

        return builder.toString()
    }

    fun createRegexFilter(regex: String): InputFilter {
        return RegexFilter(regex)
    }
    class AlphanumericFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Accept only alphanumeric characters
            val result = StringBuilder()
            for (i in start until end) {
                val inputChar = source[i]
                // isLetterOrDigit is Unicode-aware, so accented letters and non-Latin digits also
                // pass.
                if (inputChar.isLetterOrDigit()) {
                    result.append(inputChar)
                }
            }

            // If all characters are alphanumeric, allow the input; otherwise keep only the alphanumeric ones
            return if (result.length == end - start) null else result.toString()
        }
    }

    private object AlphanumericSpaceFilter : InputFilter {
        override fun filter(
            sequence: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // matches() checks the whole source, not only start..end. An empty source fails the
            // check and yields "".
            val pattern = Pattern.compile("^[a-zA-Z0-9 ]+")
            val matcher = pattern.matcher(sequence.toString())
            if (matcher.matches()) {
                return null
            } else {
                var result = ""
                for (i in start until end) {
                    // Each character is tested alone, so "a-b c" is replaced with "ab c".
                    val matcher1 = pattern.matcher(sequence[i].toString())
                    if (matcher1.matches()) {
                        result += sequence[i]
                    } else continue
                }
                return result
            }
        }
    }

    private object LettersSpaceFilter : InputFilter {
        override fun filter(
            sequence: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Same scheme as the alphanumeric filter, but digits are dropped as well; "r2d2 x"
            // becomes "rd x".
            val pattern = Pattern.compile("^[a-zA-Z ]+")
            val matcher = pattern.matcher(sequence.toString())
            if (matcher.matches()) {
                return null
            } else {
                var result = ""
                for (i in start until end) {
                    val matcher1 = pattern.matcher(sequence[i].toString())
                    if (matcher1.matches()) {
                        result += sequence[i]
                    } else continue
                }
                return result
            }
        }
    }

    private object DigitsFilter : InputFilter {
        override fun filter(
            sequence: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // With matches(), the whole source must be exactly one digit. A pasted "12" fails
            // here, but each digit passes alone, so the result is still "12".
            val pattern = Pattern.compile("^[0-9]")
            val matcher = pattern.matcher(sequence.toString())
            if (matcher.matches()) {
                return null
            } else {
                var result = ""
                for (i in start until end) {
                    val matcher1 = pattern.matcher(sequence[i].toString())
                    if (matcher1.matches()) {
                        result += sequence[i]

                    } else {
                        continue
                    }
                }
                return result
            }
        }
    }

    class RegexFilter(private val regex: String) : InputFilter {
        override fun filter(
            sequence: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // The pattern is compiled on every call. For the per-character fallback to keep
            // anything, it must also match single characters; with "[a-z]+", "ab1" becomes "ab".
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(sequence.toString())
            if (matcher.matches()) {
                return null
            } else {
                var result = ""
                for (i in start until end) {
                    val matcher1 = pattern.matcher(sequence[i].toString())
                    if (matcher1.matches()) {
                        result += sequence[i]
                    } else continue
                }
                return result
            }
        }
    }

    private object SpaceRemovalFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Only U+0020 spaces are removed, not tabs or other whitespace. The replacement is
            // built from the whole source, not just start..end.
            if (Regex(" ").containsMatchIn(source)) {
                return Regex(" ").replace(source, "")

            }
            return null
        }
    }

    /**
     * Extends AllCaps but overrides filter, so no upper-casing happens. A String is always
     * returned, so the inserted text is always replaced by its default-locale lowercase; under a
     * Turkish locale, "I" becomes dotless "ı".
     */
    class LowerCaseFilter : InputFilter.AllCaps() {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            return source.subSequence(start, end).toString().lowercase(Locale.getDefault())
        }
    }

    /**
     * Same filter body as LowerCaseFilter.
     */
    class LowerCaseCompatFilter : InputFilter.AllCaps() {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            return source.subSequence(start, end).toString().lowercase(Locale.getDefault())
        }
    }

    /**
     * Same filter body as LowerCaseFilter; withAlphanumericFilters uses this one.
     */
    class LowerCaseAllFilter : InputFilter.AllCaps() {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            return source.subSequence(start, end).toString().lowercase(Locale.getDefault())
        }
    }

    /**
     * Exposes the private stateless singletons as plain InputFilter values. Every caller shares
     * the same instance.
     */
    val spaceFilter: InputFilter = SpaceRemovalFilter

    val digitsFilter: InputFilter = DigitsFilter

    val lettersFilter: InputFilter = LettersSpaceFilter

    val alphanumericFilter: InputFilter = AlphanumericSpaceFilter

    val titleCaseFilter: InputFilter = TitleCaseFilter

}
