/*
 * Turns a rule string into a value read through DbMiddleware and keeps the rule's outer brackets
 * around the result. For "((abc))", lastIndexOf("(")+1 is 2, so the opening part is "((", the
 * closing part is "))" and the key is "abc".
 */
package dalteza

import android.app.Activity
import dataon.decimal.dataBase.DbMiddleware

object RuleValueResolver : RuleResolver2 {
    override fun resolve(
        rule: String,
        conditionValueMap: HashMap<String, ArrayList<String>>?, activity: Activity
    ): Any? {
        var ruleValue: String? = null
        var finalValue: Any? = null
        val openingBrackets =
            if (rule.contains("(")) rule.substring(0, rule.lastIndexOf("(") + 1) else ""
        val closingBrackets =
            if (rule.contains(")")) rule.substring(rule.indexOf(")")) else ""

      val  ruleKey=rule.removePrefix(openingBrackets).removeSuffix(closingBrackets).replace("[() ]+".toRegex(),"").trim()

       // Keys ending in "[]" resolve to an array length, with "0" as the default.
       if(ruleKey.endsWith("[]")) {
             finalValue= DbMiddleware.getArrayLength(ruleKey, activity.applicationContext, "0") as Any
        }else {
          val   finalValue1= DbMiddleware.readValue(ruleKey, activity)
           finalValue=finalValue1
        }
        // Any value that is not a List must be a non-null String, or the cast throws.
        if (finalValue !is List<*>) {
            ruleValue=finalValue as String
            finalValue = openingBrackets + ruleValue + closingBrackets
        }
        // For list values, ruleValue is still null when this is logged.
        LogBuffer.log(
            LogBuffer.LogTag.RULE_WITH_VALUE,
            activity, "$ruleKey = $ruleValue"
        )
        return finalValue
    }

}
