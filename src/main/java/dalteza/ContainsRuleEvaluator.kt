/*
 * Turns a CONTAINS rule string into the text "true" or "false" by stripping the keyword and
 * parentheses, splitting the arguments on commas and resolving the first two through RuleRegistry,
 * then wrapping the result in any text kept from before or after.
 */
package dalteza

import android.app.Activity
import java.util.ArrayList
import java.util.HashMap

/**
 * Evaluates rules of the form CONTAINS(value,search[,ignoreCase]).
 *
 * Both operands are resolved through [RuleRegistry]; ignoreCase defaults to false.
 */
object ContainsRuleEvaluator : RuleResolver2 {

    override fun resolve(
        rule: String,
        uiFormComponentMap: HashMap<String, ArrayList<String>>?,
        activity: Activity
    ): Any? {
        // The keyword is removed case-insensitively, and then only the last closing parenthesis is
        // cut off, so "CONTAINS(a,b,true)" becomes "a,b,true".
        var strRule = rule.replace("CONTAINS(", "", true)
        val idx1: Int
        var expression = strRule

        if (strRule.contains(")")) {
            idx1 = strRule.lastIndexOf(")")
            expression = strRule.substring(0, idx1)
        }

        // Text up to and including the last "(" and text from the first ")" onward are kept to
        // surround the boolean result.
        val strBefore = if (expression.contains("(")) {
            val idx1 = expression.lastIndexOf("(") + 1
            expression.substring(0, idx1)
        } else ""

        val strAfter = if (expression.contains(")")) {
            val i = expression.indexOf(")")
            expression.substring(i)
        } else ""

        expression = expression.replace("\\(".toRegex(), "")
        expression = expression.replace("\\)".toRegex(), "")

        val arr = expression.trim().split(",")

        // ignoreCase defaults to false
        val ignoreCase = if (arr.size == 3) arr[2].trim().toBoolean() else false

        // Both results are cast to String, so a non-string value throws ClassCastException; fewer
        // than two arguments throws IndexOutOfBoundsException.
        val fieldVal0 = RuleRegistry.evaluate(arr[0].trim(), uiFormComponentMap, activity) as String
        val fieldVal1 = RuleRegistry.evaluate(arr[1].trim(), uiFormComponentMap, activity) as String

        val fieldVal = fieldVal0.contains(fieldVal1, ignoreCase)

        return "$strBefore${fieldVal}$strAfter"
    }
}
