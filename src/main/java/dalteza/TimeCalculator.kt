/*
 * Evaluates a TIME_CAL(first,second,unit) rule by parsing two 12-hour clock times and returning
 * their difference as a string in hours, minutes, seconds or milliseconds. It returns "-1" when
 * either time fails the emptiness check after parsing. The last call's parsed dates and duration
 * stay in shared fields of this singleton, so calls overlapping on other threads can see each
 * other's values.
 */
package dalteza

import dalteza.AppUtils2.isNullOrEmptyValue
import android.app.Activity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

object TimeCalculator : RuleResolver2 {
    var startDate: Date? = null
    var endDate: Date? = null
    var durationMs: Long? = null

    // rule form: TIME_CAL(firstTime,secondTime,unit)
    override fun resolve(rule : String, map: HashMap<String, ArrayList<String>>?, activity : Activity): Any? {
        // Only the first "TIME_CAL(" and the first ")" after it are used.
        val startIdx = rule.indexOf("TIME_CAL(")
        // If there is no ")" after the start, indexOf gives -1, so endIdx is 0 and substring
        // throws.
        val endIdx = rule.indexOf(")", startIdx) + 1
        val logic = rule.substring(startIdx, endIdx)
        // Example: "TIME_CAL(10:30 AM,09:00 AM,min)" becomes ["10:30 AM", "09:00 AM", "min"]. Only
        // the unit is trimmed.
        val split = logic.replace("TIME_CAL","")
            .substring(1,logic.replace("TIME_CAL","").length -1)
            .split(",")
        val desiredValue = split[2].trim().toString()

        // A failed parse gives null, and its string form "null" is what isNullOrEmptyValue checks.
        if (AppUtils2.isNullOrEmptyValue(parseTime(split[0]).toString())) return "-1"
        else startDate = parseTime(split[0])
        if (AppUtils2.isNullOrEmptyValue(parseTime(split[1]).toString())) return "-1"
        else endDate = parseTime(split[1])

        // First minus second: 10:30 AM − 09:00 AM = 5,400,000 ms, which "min" turns into "90". A
        // first time earlier than the second gives a negative result.
        durationMs = startDate!!.time - endDate!!.time
        when (desiredValue){
            "hrs" -> return TimeUnit.MILLISECONDS.toHours(durationMs!!).toString()
            "min" -> return TimeUnit.MILLISECONDS.toMinutes(durationMs!!).toString()
            "sec" -> return TimeUnit.MILLISECONDS.toSeconds(durationMs!!).toString()
        }
        // Any other unit returns raw milliseconds.
        return durationMs.toString()
    }

    fun parseTime(value: String): Date? {
        // Built fresh on each call, in 12-hour form with an AM/PM marker and the default locale.
        // With no date given, the parsed times share the same base day.
        val format = SimpleDateFormat("hh:mm aa")
        return try {
            format.parse(value)!!
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

}
