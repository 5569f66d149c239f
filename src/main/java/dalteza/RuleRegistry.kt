/*
 * Maps rule strings to resolvers and evaluates them. The table is filled once when the object
 * initialises. evaluate picks a resolver by scanning the rule text for marker substrings and
 * passes the rule, the component map and the activity to it. When no marker matches, it returns
 * the rule string unchanged.
 */
package dalteza

import android.app.Activity

object RuleRegistry {
    val rulesByName = HashMap<String, RuleResolver2>()

    init {
        rulesByName["COUNT"] = RuleCountResolver
        rulesByName["SINGLE_DOLLOR"] = RuleValueResolver
        rulesByName["DOUBLE_DOLLOR"] = RuleResolver
        rulesByName["CALCULATE"] = CalculateRuleResolver
        rulesByName["SUBSTR"] = SubstrFunctionEvaluator
        rulesByName["CONCAT"] = ConcatRuleResolver
        rulesByName["FILTER"] = FilterRuleResolver
        rulesByName["DATE_FORMAT"] = RuleDateFormatResolver
        rulesByName["TIME_CAL"] = TimeCalculator
        rulesByName["MATH"] = MathRuleEvaluator
        rulesByName["CONTAINS"] = ContainsRuleEvaluator
    }

    fun evaluate(
        rule: String,
        component2JsonObjectMap: HashMap<String, ArrayList<String>>?,
        activity: Activity
    ): Any? {
        val handler = findHandler(rule)
        return if (handler != null) handler.resolve(rule, component2JsonObjectMap, activity) else rule
    }

    fun findHandler(rule: String?): RuleResolver2? {
        if (rule == null) return null
        // The first marker found wins, so a rule that contains both "CONTAINS(" and "FILTER(" goes
        // to the CONTAINS resolver. These checks ignore case, so "count(" also matches "COUNT(".
        return when {
            rule.contains("CONTAINS(", ignoreCase = true) -> rulesByName["CONTAINS"]
            rule.contains("FILTER(", ignoreCase = true) -> rulesByName["FILTER"]
            rule.contains("SUBSTR(", ignoreCase = true) -> rulesByName["SUBSTR"]
            rule.contains("CONCAT(", ignoreCase = true) -> rulesByName["CONCAT"]
            rule.contains("count(", ignoreCase = true) -> rulesByName["COUNT"]
            rule.contains("CALCULATE(", ignoreCase = true) -> rulesByName["CALCULATE"]
            rule.contains("DATE_FORMAT(", ignoreCase = true) -> rulesByName["DATE_FORMAT"]
            rule.contains("TIME_CAL(", ignoreCase = true) -> rulesByName["TIME_CAL"]
            // This marker uses a square bracket, not a parenthesis.
            rule.contains("MATH[", ignoreCase = true) -> rulesByName["MATH"]
            // "$$." is tested before "$." because any string containing "$$." also contains "$.".
            // Both tests are case-sensitive.
            rule.contains("$$.") -> rulesByName["DOUBLE_DOLLOR"]
            rule.contains("$.") -> rulesByName["SINGLE_DOLLOR"]
            else -> null
        }
    }
}
