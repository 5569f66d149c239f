/*
 * Resolves a DATE_FORMAT rule by cutting the marker and outer text, then splitting the rest into a
 * key and a pattern. It evaluates the key against the map, reformats the result as a date and
 * rebuilds the string with the kept text.
 */
package dalteza

import android.app.Activity

object RuleDateFormatResolver : RuleResolver2 {
    override fun resolve(
        rule: String,
        map: HashMap<String, ArrayList<String>>?,
        activity: Activity
    ): Any? {
        var evaluationStrategy = ""
        val sentinel = "DATE_FORMAT("
        var target: String? = ""
        val index: Int
        var formatPattern = ""
        // Case-insensitive removal of every occurrence of the marker.
        val parsedRule = rule.replace(
            sentinel,
            "", true
        )
        var contentForProcessing = parsedRule


        // Example: "DATE_FORMAT(dob,dd/MM/yyyy)" becomes "dob,dd/MM/yyyy)" and then
        // "dob,dd/MM/yyyy". With no parentheses left, target and evaluationStrategy stay empty.
        if (parsedRule.contains(")")) {
            index = parsedRule.lastIndexOf(")")
            contentForProcessing = parsedRule.substring(0, index)
        }

        if (contentForProcessing.contains("(")) {
            // target keeps everything up to and including the last "(".
            val idx: Int = contentForProcessing.lastIndexOf("(") + 1
            target = contentForProcessing.substring(0, idx)
        }
        if (contentForProcessing.contains(")")) {
            val last: Int = contentForProcessing.indexOf(")")
            evaluationStrategy = contentForProcessing.substring(last)
        }
        // Needs at least one comma, or parts[1] throws IndexOutOfBoundsException. A null map
        // throws at the call below.
        val parts = contentForProcessing.removePrefix(target.orEmpty()).removeSuffix(evaluationStrategy).split(",")
        contentForProcessing = parts[0]
        formatPattern = parts[1]

        val value = lookupValue(contentForProcessing, formatPattern, map!!, activity)

        val returningValue = "$target$value$evaluationStrategy"

        LogBuffer.log(
            LogBuffer.LogTag.RULE_WITH_DATE_FORMAT,
            activity,
            "$target ${value.trim()} $evaluationStrategy"
        )

        return returningValue
    }

    fun lookupValue(
        key: String,
        format: String,
        map: HashMap<String, ArrayList<String>>,
        activity: Activity
    ): String {
        val dataByKey = Utils.evaluateExpression(key, map, activity)
        return DateUtils.convertDateFormat(dataByKey, format)
    }
}
