package dalteza

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Matcher
import java.util.regex.Pattern

class DecimalInputFilter(cursorPosition: Int) : InputFilter {
    // Digits with an optional fractional part of limited length
    @JvmField
    var pattern: Pattern? = Pattern.compile("[0-9]+((\\.[0-9]{0," + (cursorPosition - 1) + "})?)||(\\.)?")
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned, st: Int, en: Int): CharSequence? {
        val matcher: Matcher = pattern!!.matcher(dest)
        // Returning an empty string discards the inserted text; null keeps it unchanged.
        if (!matcher.matches()) return ""
        return null
    }


}
