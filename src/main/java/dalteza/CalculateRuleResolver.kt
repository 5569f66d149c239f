package dalteza

import android.app.Activity

object CalculateRuleResolver : RuleResolver2 {
    override fun resolve(rule: String, dataRow: HashMap<String, ArrayList<String>>?, activity: Activity): Any? {
        // The rule must contain "CALCULATE(". Only the first call is replaced, up to the first ")"
        // after it, e.g. "X CALCULATE(a,b,DAYS) Y" becomes "X " + difference + " Y".
        var startIndex = rule.indexOf("CALCULATE(")
        var endIndex = rule.indexOf(")", startIndex)
        val array = rule.substring(startIndex, endIndex + 1).replace("CALCULATE", "").replace("(", "").replace(")", "").split(",")
        var outputRule = rule.substring(0, startIndex)
        // At least three arguments are needed. Only the fourth argument is trimmed, so " true" reads
        // as true.
        outputRule += evaluateDifference(array[0], array[1], array[2], if (array.size > 3) array[3].trim().toBoolean() else false, dataRow, activity)
        outputRule += rule.substring(endIndex + 1)
        LogBuffer.log(LogBuffer.LogTag.RULE_WITH_CALCULATE, activity, "$rule - $outputRule")
        return outputRule
    }

    private fun evaluateDifference(startDate: String, endDate: String, differenceType: String, operatorType: Boolean, dataRow: HashMap<String, ArrayList<String>>?, activity: Activity): String {
        // After conversion to dd-MM-yyyy and splitting, index 0 is the day, 1 the month, and 2 the
        // year.
        val convertedStartDate = DateUtils.convertDateFormat(ActionFilter.convertRule(startDate, dataRow, activity), "dd-MM-yyyy").split("-")
        val convertedEndDate = DateUtils.convertDateFormat(ActionFilter.convertRule(endDate, dataRow, activity), "dd-MM-yyyy").split("-")
        // A date that does not split into three parts yields an empty string in place of the call.
        if (convertedStartDate.size < 3 || convertedEndDate.size < 3)
            return  ""
        return DateUtils.getDateDifference(convertedStartDate[2].toInt(), convertedStartDate[1].toInt(), convertedStartDate[0].toInt(), convertedEndDate[2].toInt(), convertedEndDate[1].toInt(), convertedEndDate[0].toInt(), returnType = differenceType, operatorType)
    }
}
