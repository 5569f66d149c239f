/*
 * Resolves a SUBSTR(...) rule expression: it strips the SUBSTR wrapper, evaluates the first
 * argument through RuleRegistry and cuts it by the optional start and end indices. The result is
 * logged and returned between any text kept in front of it.
 */
package dalteza

import dalteza.LogBuffer.LogTag
import android.app.Activity

object SubstrFunctionEvaluator : RuleResolver2 {
    override fun resolve(value: String, context: HashMap<String, ArrayList<String>>?, activity: Activity): Any? {
        // Removes every "SUBSTR(" case-insensitively, then everything from the first ")" on, so
        // "SUBSTR(NAME,2,5)" becomes "NAME,2,5".
        var withoutSubstring = value.replace("SUBSTR(", "", true)

        if(withoutSubstring.contains(")"))
        {
            withoutSubstring = withoutSubstring.substring(0, withoutSubstring.indexOf(")"))
        }
        var extractedLeft = ""
        var extractedRight = ""
        if(withoutSubstring.contains("(")) {
            // When the text still opens a bracket, everything up to and including that "(" is kept
            // as extractedLeft and put back in front of the result.
            extractedLeft = withoutSubstring.substring(0, (withoutSubstring.indexOf("(") + 1))
        }
        if(withoutSubstring.contains(")")) {
            extractedRight = withoutSubstring.substring(withoutSubstring.indexOf(")"))
        }
        withoutSubstring = withoutSubstring.removePrefix(extractedLeft)
        withoutSubstring = Regex("\\(").replace(withoutSubstring, "")
        withoutSubstring = Regex("\\)").replace(withoutSubstring, "")

        var translatedEquation: String?
        var parts = withoutSubstring.trim().split(",", ignoreCase = false)

        var inputBo = parts.get(0).trim().toString()
        // The first argument is resolved through RuleRegistry and must come back as a String, or
        // the cast throws.
        var resolvedInputBo = RuleRegistry.evaluate(inputBo, context, activity) as String

        // One argument keeps the whole value, two cut from a start index, three cut a start..end range
        translatedEquation = when(parts.size) {
            1 -> resolvedInputBo.trim().toString()
            // A start index at or beyond the length gives null, which adds nothing to the result.
            2 -> if(resolvedInputBo.length > parts.get(1).trim().toString().toInt()) resolvedInputBo.substring(parts.get(1).trim().toString().toInt()).trim().toString() else null
            // Example: NAME resolving to "Jonathan" with arguments 2 and 5 gives "nat". With an
            // end of 12 only the start fits, so the text from index 2 on, "nathan", is used.
            3 -> if(resolvedInputBo.length > parts.get(1).trim().toString().toInt()
                && resolvedInputBo.length > parts.get(2).trim().toString().toInt())
                resolvedInputBo.substring(parts.get(1).trim().toString().toInt(),
                    parts.get(2).trim().toString().toInt()).trim().toString()
                else if(resolvedInputBo.length > parts.get(1).trim().toString().toInt())
                    resolvedInputBo.substring(parts.get(1).trim().toString().toInt()).trim().toString()
                    else null
            else -> null
        }
        LogBuffer.log(LogTag.RULE_WITH_SUBSTR,activity, "$extractedLeft $translatedEquation $extractedRight")
        // A null translation, including any argument count above three, leaves only the kept
        // surrounding text.
        return extractedLeft + (translatedEquation ?: "") + extractedRight
    }
}
