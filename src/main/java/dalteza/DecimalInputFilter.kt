package dalteza

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Matcher
import java.util.regex.Pattern

class DecimalInputFilter(cursorPosition: Int) : InputFilter {
    // Digits with an optional fractional part of at most cursorPosition digits, checked on the
    // text as it would be after the edit
    @JvmField
    var pattern: Pattern? = Pattern.compile("[0-9]*((\\.[0-9]{0," + cursorPosition + "})?)||(\\.)?")
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned, st: Int, en: Int): CharSequence? {
        val newText = StringBuilder(dest).replace(st, en, source?.subSequence(start, end)?.toString() ?: "").toString()
        val matcher: Matcher = pattern!!.matcher(newText)
        // Returning an empty string discards the inserted text; null keeps it unchanged.
        if (!matcher.matches()) return ""
        return null
    }


}
