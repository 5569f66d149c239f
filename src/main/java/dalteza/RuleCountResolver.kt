/*
 * Resolves a count(...) rule into text by stripping the wrapper, measuring the inner field and
 * putting any outer brackets back around the number.
 */
package dalteza

import dalteza.LogBuffer.LogTag
import android.app.Activity
import dataon.decimal.dataBase.DbMiddleware
import java.util.ArrayList
import java.util.HashMap

object RuleCountResolver : RuleResolver2 {
    override fun resolve(rule: String, formDataHashMap: HashMap<String, ArrayList<String>>?, activity: Activity): Any? {
        var mRule: String = rule
        var mField: String = mRule
        mField = mField.replace("count(", "", ignoreCase = true)
        if (mField.contains(")")) {
            mField = mField.substring(0, mField.lastIndexOf(")"))
        }
        var tmp1: String = mField
        // Outer text up to the last "(" and from the first ")" is kept; "(count(x))" gives tmp1
        // "(", field "x" and tmp2 ")".
        tmp1 = if (tmp1.contains("(")) {
            mField.substring(0, mField.lastIndexOf("(") + 1)
        } else ""
        var tmp2: String = mField
        tmp2 = if (tmp2.contains(")")) {
            mField.substring(mField.indexOf(")"))
        } else ""

        /*remove all the braces and white spaces*/
        mField = mField.removePrefix(tmp1).removeSuffix(tmp2).replace("[() ]+".toRegex(), "")
        mField = mField.trim()
        // A plain field counts its own characters, so "count(abc)" yields "3".
        var value = mField.length.toString()
        // $$. fields count the characters of the evaluated value; $. fields ending in [] or [*]
        // have the suffix cut off and their length taken from DbMiddleware.getArrayLength.
        if (mField.startsWith("$$.")) {
            val tempValue = RuleRegistry.evaluate(mField, formDataHashMap, activity) as String
            value = tempValue.length.toString()
        } else if (mField.startsWith("$.")) {
            if (mField.endsWith("[]")) {
                mField = mField.substring(0, mField.lastIndexOf("[]"))
                value = DbMiddleware.getArrayLength(mField, activity.applicationContext, "0")
            } else if (mField.endsWith("[*]")) {
                mField = mField.substring(0, mField.lastIndexOf("[*]"))
                value = DbMiddleware.getArrayLength(mField, activity.applicationContext, "0")
            } else {
                value = (RuleRegistry.evaluate(mField, formDataHashMap, activity) as String).length.toString()
            }
            LogBuffer.log(LogTag.RULE_WITH_COUNT, activity, "$$.$mField - $value")
        }
        // The "(count(x))" example returns "(1)".
        return tmp1 + value + tmp2
    }
}
