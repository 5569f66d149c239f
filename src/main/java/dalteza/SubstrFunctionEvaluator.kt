package dalteza

import dalteza.LogBuffer.LogTag
import android.app.Activity

object SubstrFunctionEvaluator : RuleResolver2 {
    override fun resolve(value: String, context: HashMap<String, ArrayList<String>>?, activity: Activity): Any? {
        // After "SUBSTR(" is removed, everything from the first ")" onward is dropped, so only the
        // argument list remains.
        var withoutSubstring = replace(value, "SUBSTR(", "", true)

        if(contains(withoutSubstring, ")"))
        {
            withoutSubstring = withoutSubstring.substring(0, indexOf(withoutSubstring, ")"))
        }
        var extractedLeft = ""
        var extractedRight = ""
        if(contains(withoutSubstring, "(")) {
            extractedLeft = withoutSubstring.substring(0, (indexOf(withoutSubstring, "(") + 1))
        }
        if(contains(withoutSubstring, ")")) {
            extractedRight = withoutSubstring.substring(indexOf(withoutSubstring, ")"))
        }
        withoutSubstring = RegexReplacer("\\(").replace(withoutSubstring, "")
        withoutSubstring = RegexReplacer("\\)").replace(withoutSubstring, "")

        var translatedEquation: String?
        var parts = dalteza.split(trim(withoutSubstring).toString(), arrayOf(","), false)

        // Example: SUBSTR(NAME,1,3) leaves "NAME,1,3"; if NAME resolves to "JOHNNY", the result is
        // "OH".
        var inputBo = trim(parts.get(0)).toString()
        // Throws if the resolver returns null or a non-String.
        var resolvedInputBo = RuleRegistry.evaluate(inputBo, context, activity) as String

        // One argument keeps the whole value, two cut from a start index, three cut a start..end range
        translatedEquation = when(parts.size) {
            1 -> trim(resolvedInputBo).toString()
            // A non-numeric index throws NumberFormatException, and a start at or past the length
            // gives null.
            2 -> if(resolvedInputBo.length > trim(parts.get(1)).toString().toInt()) trim(resolvedInputBo.substring(trim(parts.get(1)).toString().toInt())).toString() else null
            // An end at or past the length falls back to cutting from the start index to the end.
            3 -> if(resolvedInputBo.length > trim(parts.get(1)).toString().toInt()
                && resolvedInputBo.length > trim(parts.get(2)).toString().toInt())
                trim(resolvedInputBo.substring(trim(parts.get(1)).toString().toInt(),
                    trim(parts.get(2)).toString().toInt())).toString()
                else if(resolvedInputBo.length > trim(parts.get(1)).toString().toInt())
                    trim(resolvedInputBo.substring(trim(parts.get(1)).toString().toInt())).toString()
                    else null
            else -> null
        }
        LogBuffer.log(LogTag.RULE_WITH_SUBSTR,activity, "$extractedLeft $translatedEquation $extractedRight")
        return extractedLeft + translatedEquation + extractedRight
    }
}
