/*
 * Evaluates a MATH rule by substituting resolved operand values into its bracketed expression,
 * running the result through DbMiddleware.evaluateSelect, and wrapping the value in the text found
 * around the brackets. resolve splits the rule, and resolveVariables replaces each operand with
 * what Utils.evaluateExpression gives for it.
 */
package dalteza

import dalteza.AppUtils2.isNullOrEmptyValue
import android.app.Activity
import dataon.decimal.dataBase.DbMiddleware

object MathRuleEvaluator : RuleResolver2 {
    override fun resolve(
        rule: String,
        map: HashMap<String, ArrayList<String>>?,
        activity: Activity
    ): Any? {
        var selectRule = ""
        var valueToResume = ""
        var expression = ""
        // Every MATH is removed in any letter case, including any that appear inside operands.
        val tempRule = rule.replace("MATH", "", true)

        // Text before the first "[" and after the last "]" is kept around the evaluated value
        if (tempRule.contains("[")) {
            expression = tempRule.substring(0, tempRule.indexOf("["))
        }
        if (tempRule.contains("]")) {
            valueToResume = tempRule.substring(tempRule.lastIndexOf("]") + 1)
        }

        // Example: MATH10+[a*b,0]kg becomes 10+[a*b,0]kg, with prefix 10+ and suffix kg. The text
        // after the prefix and its bracket is a*b,0]kg, and cutting it at the last kg leaves
        // a*b,0].
        val stringbetweenExpressions = tempRule.substring(tempRule.indexOf(expression) + expression.length + 1)
        val selectIndex = stringbetweenExpressions.lastIndexOf(valueToResume)
        val stringBetween =
            stringbetweenExpressions.substring(0, selectIndex)
        var valueToSelect: List<String>? = null

        // With a comma, only the part before it is resolved, and the part after it is kept for the
        // fallback; in the example a*b is resolved and 0] is kept.
        if (stringBetween.contains(",")) {
            valueToSelect = "[,]".toRegex().split(stringBetween, 0)
            val mathruleList=("[-+*/%]".toRegex().split(valueToSelect[0],0))
            selectRule=resolveVariables(mathruleList,valueToSelect[0],map,activity)
        }
        else{
            val mathruleList=("[-+*/%]".toRegex().split(stringBetween,0))
            selectRule=resolveVariables(mathruleList,stringBetween,map,activity)
        }

        var valueFromSelect: String?=""

        // If evaluateSelect throws, the part after the comma is evaluated instead, with its
        // parentheses stripped.
        try {
             valueFromSelect =DbMiddleware.evaluateSelect(activity, selectRule)

        } catch (e: Exception) {

            // Fall back to the value given after the comma
            if(!AppUtils2.isNullOrEmptyValue(valueToSelect?.get(1))){
                val fallbackExpression = valueToSelect?.get(1)?.replace("\\(".toRegex(), "")?.replace("\\)".toRegex(), "")?.trim()
                valueFromSelect= Utils.evaluateExpression(fallbackExpression,map!!,activity).toString()
            }
        }
        LogBuffer.log(LogBuffer.LogTag.RULE_WITH_VALUE, activity,
            "$selectRule = $valueFromSelect")
        // In the example this returns 10+, then the select's value, then kg.
        return expression + valueFromSelect + valueToResume
    }

   /**
    * Replaces each operand, split at + - * / % with parentheses removed and trimmed, by its
    * evaluated value everywhere it occurs in mathRule. Example: if a and b evaluate to 3 and 4,
    * a*b becomes 3*4. map must be non-null whenever the list has an operand.
    */
   public fun resolveVariables(mathruleList: List<String>, mathRule: String, map: HashMap<String, ArrayList<String>>?, activity: Activity):String{
        var mathRule1 = mathRule
        var row: String
        for (aResult in mathruleList) {
            row = aResult
            row = row.replace("\\(".toRegex(), "")
            row = row.replace("\\)".toRegex(), "")
            val newRow = row.trim()

            row = aResult
            row = row.replace("\\(".toRegex(), "")
            row = row.replace("\\)".toRegex(), "")
            val newRow2 = row.trim()
            mathRule1 = mathRule1.replace(newRow, Utils.evaluateExpression(newRow2,map!!,activity).toString(),false)

        }
        return mathRule1
    }
}
