package dalteza

import android.app.Activity
import dalteza.LogBuffer.LogTag

/**
 * Evaluates CONCAT(a,b,...): each comma-separated part is resolved through [RuleRegistry] and the
 * results are joined without a separator; a null result adds nothing.
 */
object ConcatRuleResolver : RuleResolver2 {
    override fun resolve(rule: String, map: HashMap<String, ArrayList<String>>?, activity: Activity): Any? {
        val start = rule.indexOf("CONCAT(", ignoreCase = true)
        val argsStart = start + "CONCAT(".length
        val end = rule.lastIndexOf(")")
        val args = if (end >= argsStart) rule.substring(argsStart, end) else rule.substring(argsStart)
        val joined = args.split(",").joinToString("") { RuleRegistry.evaluate(it.trim(), map, activity)?.toString() ?: "" }
        LogBuffer.log(LogTag.RULE_WITH_CONCAT, activity, joined)
        return rule.substring(0, start) + joined + if (end >= argsStart) rule.substring(end + 1) else ""
    }
}
