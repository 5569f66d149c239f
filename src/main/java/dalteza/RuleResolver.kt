/*
 * Rewrites a rule string: the tag inside its parentheses is replaced with the first value listed
 * for that tag in a source map, and the substitution is logged.
 */
package dalteza

import android.app.Activity

object RuleResolver : RuleResolver2 {
    override fun resolve(
        rule: String,
        json_source: HashMap<String, ArrayList<String>>?,
        activity: Activity
    ): Any? {
        // The prefix keeps everything up to and including the first '(', and the suffix everything
        // from the first ')'; "len($.name)" gives "len(" and ")".
        val prefix = if (rule.contains("(")) {
            rule.substring(0, rule.indexOf("(") + 1)
        } else {
            ""
        }
        val suffix = if (rule.contains(")")) {
            rule.substring(rule.indexOf(")"))
        } else {
            ""
        }
        // Parentheses, quotes, dollar signs, spaces and dots are stripped from the middle, so
        // "$.name" becomes the tag "name".
        var parenthesesRemoved = rule.removePrefix(prefix).removeSuffix(suffix).replace("[()'$ ]+".toRegex(), "")
        parenthesesRemoved = parenthesesRemoved.replace(".", "")
        val inputTag = parenthesesRemoved.trim()
        var inputValue: String? = null
        if (json_source != null && json_source[inputTag] != null) {
            if (json_source[inputTag]!!.size > 0) {
                inputValue = json_source[inputTag]?.get(0)
            }
        }
        // A missing tag or an empty list leaves inputValue null, which appears as the text "null"
        // between the prefix and the suffix.
        val args = prefix + inputValue + suffix
        LogBuffer.log(
            LogBuffer.LogTag.RULE_WITH_VALUE,
            activity,
            "$$.$inputTag = $inputValue"
        )

        return args
    }

}
