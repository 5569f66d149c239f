package dalteza

import android.app.Activity

/**
 * One kind of rule text (CONCAT(, SUBSTR(, $.path, ...): RuleRegistry picks the resolver by the
 * text and hands it the rule, the form's values and the activity.
 */
interface RuleResolver2 {
    fun resolve(rule: String, map: HashMap<String, ArrayList<String>>?, activity: Activity): Any?
}
