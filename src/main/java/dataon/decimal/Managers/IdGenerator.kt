/*
 * Builds an ID string for a named group from a rule stored in CopManager's ID-generation map.
 * generateId reads the group's GEN_RULE, splits it on "+" into segments, turns each segment into
 * text through generateRuleValue and joins them in order. When the result is shorter than
 * MIN_RETURN_SIZE, it is padded on the left or right with a repeated fill value, and a rule
 * wrapped in HEX(...) has its final string hex-encoded. CopManager.setIdGenerationRules must load
 * the group first; an unknown group yields an empty rule and so an empty ID.
 */
package dataon.decimal.Managers

import android.app.Activity
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dalteza.AppUtils2
import dalteza.DateUtils
import dalteza.RuleRegistry
import dalteza.SequenceManager
import dalteza.SessionPrefs
import java.util.UUID

class IdGenerator {
    companion object {
        /**
         * Shared instance through which the static generateId reaches the member method
         * generateRuleValue.
         */
        @JvmField
        val instance = IdGenerator()

        @JvmStatic
        fun generateId(
            activity: Activity,
            groupName: String,
            params: Params
        ): String {

            val jsonIDGeneration = CopManager.getIDGenerationObject(groupName)
            var ruleValue = ""

            var genRuleValue: String = jsonIDGeneration.optString("GEN_RULE")
            val genRuleType: String = jsonIDGeneration.optString("PADDING_TYPE")
            val padChar: String = jsonIDGeneration.optString("PADDING_WITH")
                .replace("[\\[\\] ]+".toRegex(), "")
            var isHex = false

            // A HEX(...) wrapper is stripped to leave the inner rule, and isHex holds the encoding
            // back until after padding.
            if (genRuleValue.startsWith("HEX")) {
                genRuleValue = genRuleValue.replace("HEX", "")
                genRuleValue = genRuleValue.replace("[()]+".toRegex(), "")
                isHex = true
            }

            val returnRuleSize = jsonIDGeneration.optInt("MIN_RETURN_SIZE")
            // Brackets and spaces are removed and then "+" separates the segments: "[SEQ +
            // RANDOM_NO(4)]" becomes "SEQ+RANDOM_NO(4)", giving the segments "SEQ" and
            // "RANDOM_NO(4)".
            val ruleSplits = genRuleValue.replace("[\\[\\] ]+".toRegex(), "")
            val allRules = ruleSplits.split("+")


            var digLen: Int
            var format: String
            var ruleType: String

            for (i in allRules.indices) {
                digLen = 0
                ruleType = allRules[i]
                format = ""
                // RANDOM_NO(4) becomes "0(4)" and then "04", which parses to 4 digits; a plain
                // RANDOM_NO becomes "0", so it asks for zero digits.
                if (ruleType.contains("RANDOM_NO")) {
                    ruleType = ruleType.replace("RANDOM_NO", "0")
                    ruleType = ruleType.replace("[()]+".toRegex(), "")
                    digLen = Integer.parseInt(ruleType)
                    ruleType = "RANDOM_NO"
                }
                // DATETIME(yyyyMMdd) leaves the pattern yyyyMMdd in format for generateRuleValue.
                if (ruleType.contains("DATETIME")) {
                    ruleType = ruleType.replace("DATETIME", "")
                    format = ruleType.replace("[()]+".toRegex(), "")
                    ruleType = "DATETIME"
                }

                // Every segment is given the same LAST_USED_SEQ string from the rule, but only SEQ
                // segments read it.
                val ss: String = jsonIDGeneration.optString("LAST_USED_SEQ")
                val rv = instance.generateRuleValue(
                    activity,
                    ruleType,
                    ss,
                    digLen,
                    groupName,
                    params,
                    format
                )

                ruleValue += rv
            }


            // The fill unit is random digits when PADDING_WITH is RANDOM_NO(n); otherwise it is
            // the PADDING_WITH text itself, which falls through generateRuleValue's else branch as
            // a literal, such as "0".
            var substVal = "1"
            if (padChar.contains("RANDOM_NO")) {
                substVal = "0"
                substVal = padChar.replace("RANDOM_NO", substVal)
                substVal = substVal.replace("[()]+".toRegex(), "")

                format = "RANDOM_NO"
            } else {
                format = padChar
            }
            var s = instance.generateRuleValue(
                activity, format, "",
                if (format == "RANDOM_NO") Integer.parseInt(substVal) else 0,
                groupName, params
            )
            var paddingVal = ""
            // Repeats the fill unit until it covers the shortfall: MIN_RETURN_SIZE 10 with "12345"
            // and fill "0" gives "00000". A longer unit can overshoot, and an empty unit gives an
            // empty pad.
            paddingVal = instance.generateRuleValue(
                activity,
                "GENERATE_RADOM_NUMNER",
                s,
                returnRuleSize - ruleValue.length,
                s, params
            )


            // Padding is used only when the value is short; LEFT PADDING then yields "0000012345",
            // and any other PADDING_TYPE leaves the value as it is.
            if (ruleValue.length < returnRuleSize && genRuleType != null) {

                when (genRuleType) {
                    "LEFT PADDING" -> ruleValue = paddingVal + ruleValue
                    "RIGHT PADDING" -> ruleValue += paddingVal

                }

            }

            // Hex encoding runs last, so it is the padded value that gets encoded.
            if (isHex) {

                ruleValue = AppUtils2.toHexString(ruleValue)

            }

            return ruleValue
        }
    }

    /**
     * Maps one segment keyword to text; lastUsedSeq, digLen and format matter only to the keywords
     * that read them.
     */
    fun generateRuleValue(
        activity: Activity,
        ruleType: String,
        lastUsedSeq: String,
        digLen: Int,
        groupName: String,
        params: Params,
        format: String? = null
    ): String {
        var ruleValue = ""
        when (ruleType) {
            "SEQ" -> {
                ruleValue = SequenceManager.resolveSequence(
                    lastUsedSeq, groupName, activity
                )
            }

            "GUID" -> ruleValue = UUID.randomUUID().toString()
            "LOGIN_ID" -> ruleValue = SessionPrefs.buildLoginId(activity)
            "ORG_ID" -> ruleValue = getOrgIdIdGenerator()
            "DATETIME" -> ruleValue = DateUtils.getCurrentDateDigits(format!!)
            "TIME_STAMP_FORMAT" -> {
                // The default pattern applies only when format is left out; an empty string that
                // is passed in is used as given.
                val timeFormat = format ?: "yyyy-MM-dd"
                ruleValue = DateUtils.formatCurrentDate(timeFormat)
            }

            "RANDOM_NUMBER" -> ruleValue = AppUtils2.generateRandomDigits(digLen)
            "MOBILE_NUMBER" -> {
                // no value is generated for mobile numbers
            }
            "RANDOM_NO" -> ruleValue = AppUtils2.generateRandomDigits(digLen)
            "GENERATE_RADOM_NUMNER" -> {
                // repeats the given value until the requested length is reached
                while (lastUsedSeq.isNotEmpty() && ruleValue.length < digLen) {
                    ruleValue += lastUsedSeq
                }
            }
            else -> if (ruleType.startsWith("$.") || ruleType.startsWith("$$.")) {
                // Segments starting with "$." or "$$." are expressions evaluated against the
                // control data in params. Any other text is copied into the ID as a literal, such
                // as a fixed prefix.
                ruleValue = RuleRegistry.evaluate(ruleType, params.controlData, activity)
                    .toString()
            } else {
                ruleValue = ruleType
            }
        }

        return ruleValue
    }

    /**
     * Implemented in native code through JNI; calling it before the library that provides it is
     * loaded throws UnsatisfiedLinkError.
     */
    external fun getOrgIdIdGenerator(): String

}
