/*
 * Resolves a FILTER(value , regex) rule. It strips the FILTER( prefix and the last closing
 * parenthesis, then splits the inner text on " , ". The first part is evaluated through
 * RuleRegistry, and when a regex is given, its matches are removed from the value.
 */
package dalteza

import android.app.Activity

object FilterRuleResolver : RuleResolver2 {
    override fun resolve(
        value: String,
        associatedAttributes: HashMap<String, ArrayList<String>>?,
        activity: Activity
    ): Any? {
        //expected rule: FILTER(value , regex)
        var increment = value.replace("FILTER(", "", true)
        //text of rule up to and including the last "("
        var rules: String
        //text of rule from the first ")"
        var ruleEnd: String = ""

        if (increment.contains(")")) {
            var indexOfLast = increment.lastIndexOf(")")
            increment = increment.substring(startIndex = 0, endIndex = indexOfLast)

        }
        rules = ""
        if (increment.contains("(")) {
            rules = increment.substring(0, increment.lastIndexOf("(") + 1)
        }
        if (increment.contains(")")) {
            val indexOfLast = increment.indexOf(")")
            ruleEnd = increment.substring(indexOfLast)
        }

        var data = increment
            .replace("(", "")
            .replace(")", "")
        var rule = data.trim()
        // Example: FILTER(abc , x) becomes "abc , x", which splits into abc and x, and the result
        // is abc with every x removed; no parentheses remain, so rules and ruleEnd stay empty.
        var filterRule = rule.split(" , ")
        // The cast throws ClassCastException if evaluation returns anything other than a String.
        var controlType :String = RuleRegistry.evaluate(filterRule[0].trim(), associatedAttributes, activity) as String
        var rVal :String?  = null

        // Any other part count leaves rVal null, which the concatenation below writes as the text
        // null.
        when(filterRule.size){
            1->rVal = controlType.trim()
            2->{
                rVal = if(filterRule[0].contains("$")){
                    val url =  RuleRegistry.evaluate(filterRule[0], associatedAttributes, activity) as String
                    replaceMatches(url,filterRule[1])
                }else{
                    replaceMatches(filterRule[0],filterRule[1])
                }

            }

        }
        LogBuffer.log(LogBuffer.LogTag.RULE_WITH_FILTER,activity,rules + " " + rVal + " " + ruleEnd )
        return rules + rVal + ruleEnd
    }

    /**
     * A blank value gives null; a blank regex returns the value unchanged.
     */
    fun replaceMatches(value: String, regex:String): String? {
        if(AppUtils2.isBlankValue(value)){
            return null
        }
        if(AppUtils2.isBlankValue(regex)){
            return value
        }
        return value.replace(Regex(regex),"")

    }

}
