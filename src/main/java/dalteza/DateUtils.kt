/*
 * Date and time helpers built on SimpleDateFormat and Calendar: they format the current moment,
 * parse fixed patterns and convert a date string from any of a fixed list of patterns into a
 * requested one. convertDateFormat is the hub. It finds the input's pattern with isDateInFormat,
 * which requires an exact parse-and-reformat round trip, and then formats the parsed Date.
 * getMonth, getWeekOfMonth and getDaysElapsed first normalise their input through it to
 * yyyy-MM-dd, split on '-' and load the parts into a Calendar. getDateDifference builds two
 * Calendars and hands them to calculateDifference. Every call creates its own formatter with
 * Locale.US, so no formatter state is shared between calls.
 */
package dalteza

import android.content.Context
import dataon.decimal.Utility.Logger
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtils {

    /**
     * Returns the date format that Android derives from the device's locale and user settings, so
     * its output pattern differs between devices, unlike the fixed US-locale patterns elsewhere in
     * this object.
     */
    @JvmStatic
    fun getDateFormat(context: Context): DateFormat {
        return android.text.format.DateFormat.getDateFormat(context)
    }

    @JvmStatic
    fun getTimeFormat(context: Context): DateFormat {
        return android.text.format.DateFormat.getTimeFormat(context)
    }

    /**
     * Recomputed on every read from a fresh Calendar in the default time zone; Calendar numbers
     * the days from Sunday = 1 to Saturday = 7.
     */
    @JvmStatic
    val dayOfWeek: Int
        get() {
            val cal = Calendar.getInstance()
            return cal.get(Calendar.DAY_OF_WEEK)
        }

    @JvmStatic
    fun getGmtDate(): String {
        // The formatter is pinned to GMT, so near midnight this can be a day ahead of or behind
        // the device's local date.
        val fmt = SimpleDateFormat("dd/MM/yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
        return fmt.format(Date())
    }

    @JvmStatic
    fun formatCurrentDate(dateFormat: String): String {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException, which is logged here, and the caller then receives "xx"
        // instead of a date.
        return try {
            SimpleDateFormat(dateFormat, Locale.US).format(Date(System.currentTimeMillis()))
        } catch (e: Exception) {
            Logger.logException(e)
            "xx"
        }
    }

    @JvmStatic
    fun getCurrentDateDigits(dateFormat: String = ""): String {
        // If the requested pattern is rejected, this default-locale formatter stays in place, so
        // the result still holds the current time but in that locale's default layout.
        var sdf = SimpleDateFormat()
        try {
            sdf = if(!AppUtils2.isNullOrEmptyValue(dateFormat)) SimpleDateFormat(dateFormat, Locale.US) else SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val currentDate = sdf.format(Date())
        // Strips every run of '-', ':', '/', ',' or space, so the default pattern yields a
        // 14-digit yyyyMMddHHmmss string; other separators such as '.' and letters from patterns
        // like MMM are kept.
        return Regex("[-:/, ]+").replace(currentDate, "")
    }

    /**
     * Returns Calendar's zero-based month (January = 0). Blank input, or a conversion that does
     * not split into three parts, leaves the Calendar at now, giving the current month.
     */
    @JvmStatic
    fun getMonth(date: String?): Int {
        val cal = Calendar.getInstance()
        if (!AppUtils2.isBlankValue(date)) {
            val splited = convertDateFormat(date, "yyyy-MM-dd").split("-")
            if (splited.size == 3) {
                // Calendar.set(year, month, day) expects a zero-based month, hence the minus one;
                // hour, minute and second keep the current time of day.
                cal[splited[0].toInt(), splited[1].toInt() - 1] = splited[2].toInt()
            }
        }
        return cal[Calendar.MONTH]
    }

    @JvmStatic
    fun getWeekOfMonth(date: String?): Int {
        val cal = Calendar.getInstance()
        if (!AppUtils2.isBlankValue(date)) {
            val splited = convertDateFormat(date, "yyyy-MM-dd").split("-")
            if (splited.size == 3) {
                cal[splited[0].toInt(), splited[1].toInt() - 1] = splited[2].toInt()
            }
        }
        // WEEK_OF_MONTH depends on the default locale's first day of week and minimal days in the
        // first week, so the same date can give different week numbers on different devices.
        return cal[Calendar.WEEK_OF_MONTH]
    }

    @JvmStatic
    fun formatDateTime(timeStamp: Long): String {
        val date = Date(timeStamp)
        // hh gives 12-hour values from 01 to 12, and this pattern has no AM/PM field.
        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm", Locale.US)
        return sdf.format(date)
    }

    /**
     * Returns local midnight of the given day in the default zone. Unparseable text is logged and
     * returns 0. Parsing is lenient, so an out-of-range month such as 13 rolls into the following
     * year rather than failing.
     */
    @JvmStatic
    fun parseToMillis(date: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return try {
            val mDate = sdf.parse(date)
            mDate!!.time
        } catch (e: ParseException) {
            Logger.logException(e)
            0
        }
    }

    /**
     * Kotlin does not force callers to handle it, but a string that is not day-month-year throws
     * ParseException here.
     */
    @JvmStatic
    fun parseDate(date: String): Date {
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        return sdf.parse(date)
    }


    @JvmStatic
    val dayOfMonth: Int
        get() {
            val cal = Calendar.getInstance()
            return cal[Calendar.DAY_OF_MONTH]
        }

    /**
     * Month names are matched with US English short names, and the parsed Date falls on the first
     * day of that month at local midnight.
     */
    @JvmStatic
    fun parseMonthYear(date: String): Date {
        val sdf = SimpleDateFormat("MMM-yyyy", Locale.US)
        return sdf.parse(date)
    }


    @JvmStatic
    val currentHour: Int
        get() {
            val cal = Calendar.getInstance()
            val f = SimpleDateFormat("HH", Locale.US)
            // Formatting with HH and converting back to Int yields the hour of day from 0 to 23 in
            // the default zone.
            return f.format(cal.time).toInt()
        }

    /**
     * Blank input returns an empty string. Input already in the output pattern comes back
     * unchanged. Otherwise the input is parsed with the first matching pattern below and
     * reformatted.
     */
    @JvmStatic
    fun convertDateFormat(inputDate: String?, outputDateFormat: String): String {
        var updatedDate = ""
        if (AppUtils2.isBlankValue(inputDate)) {
            return updatedDate
        }
        // The explicit null throw lets Kotlin treat inputDate as a non-null String in the rest of
        // the method.
        if (inputDate == null) {
            throw NullPointerException()
        }
        if (isDateInFormat(outputDateFormat, inputDate)) {
            return inputDate
        }
        var inputDateFormat = ""
        var date: Date = Date()
        // Order matters, because the first pattern whose round trip reproduces the input exactly
        // wins. Unpadded input such as d-M-yyyy fails the padded patterns, since reformatting adds
        // zeros, and so reaches its own branch further down. There is no else branch, so input
        // matching no pattern leaves date as the current moment, and the current date and time are
        // returned in the output pattern.
        when {
            isDateInFormat("dd-MM-yyyy", inputDate) -> {
                inputDateFormat = "dd-MM-yyyy"
                val inputSDF = SimpleDateFormat(inputDateFormat, Locale.US)
                date = inputSDF.parse(inputDate)
            }
            isDateInFormat("dd/MM/yyyy", inputDate) -> { // dd/MM/yyyy
                inputDateFormat = "dd/MM/yyyy"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy/MM/dd", inputDate) -> { // yyyy/MM/dd
                inputDateFormat = "yyyy/MM/dd"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy-MM-dd", inputDate) -> { // yyyy-MM-dd
                inputDateFormat = "yyyy-MM-dd"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("dd-MM-yyyy HH:mm:ss", inputDate) -> { // dd-MM-yyyy HH:mm:ss
                inputDateFormat = "dd-MM-yyyy HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("dd/MM/yyyy HH:mm:ss", inputDate) -> { // dd/MM/yyyy HH:mm:ss
                inputDateFormat = "dd/MM/yyyy HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy/MM/dd HH:mm:ss", inputDate) -> { // yyyy/MM/dd HH:mm:ss
                inputDateFormat = "yyyy/MM/dd HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy-MM-dd HH:mm:ss", inputDate) -> { // yyyy-MM-dd HH:mm:ss
                inputDateFormat = "yyyy-MM-dd HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy-MMM-dd HH:mm:ss", inputDate) -> { // yyyy-MMM-dd HH:mm:ss
                inputDateFormat = "yyyy-MMM-dd HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy-MMMM-dd HH:mm:ss", inputDate) -> { // yyyy-MMMM-dd HH:mm:ss
                inputDateFormat = "yyyy-MMMM-dd HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("dd-MMM-yyyy HH:mm:ss", inputDate) -> { // dd-MMM-yyyy HH:mm:ss
                inputDateFormat = "dd-MMM-yyyy HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("dd-MMMM-yyyy HH:mm:ss", inputDate) -> { // dd-MMMM-yyyy HH:mm:ss
                inputDateFormat = "dd-MMMM-yyyy HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            // The time-only patterns leave the date fields at SimpleDateFormat's epoch defaults,
            // so converting to a pattern that includes a date yields the epoch day.
            isDateInFormat("HH:mm", inputDate) -> { // HH:mm
                inputDateFormat = "HH:mm"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("HH:mm aa", inputDate) -> { // HH:mm aa
                inputDateFormat = "HH:mm aa"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("h:mm a", inputDate) -> { // h:mm a
                inputDateFormat = "h:mm a"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy-MM-dd HH:mm", inputDate) -> { // yyyy-MM-dd HH:mm
                inputDateFormat = "yyyy-MM-dd HH:mm"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("d-M-yyyy HH:mm:ss", inputDate) -> { // d-M-yyyy HH:mm:ss
                inputDateFormat = "d-M-yyyy HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy-M-d HH:mm:ss", inputDate) -> { // yyyy-M-d HH:mm:ss
                inputDateFormat = "yyyy-M-d HH:mm:ss"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy-M-d", inputDate) -> { // yyyy-M-d
                inputDateFormat = "yyyy-M-d"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("d-M-yyyy", inputDate) -> { // d-M-yyyy
                inputDateFormat = "d-M-yyyy"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("yyyy", inputDate) -> { // yyyy
                inputDateFormat = "yyyy"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("MMM-yyyy", inputDate) -> {
                inputDateFormat = "MMM-yyyy"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
            isDateInFormat("MM-yyyy", inputDate) -> {
                inputDateFormat = "MM-yyyy"
                date = SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate)
            }
        }
        try {
            updatedDate = SimpleDateFormat(outputDateFormat, Locale.US).format(date)
        } catch (e: ParseException) {
            Logger.logException(e)
            updatedDate = inputDate
        }
        return updatedDate
    }

    /**
     * A strict match test. The parse must succeed, and formatting the result with the same pattern
     * must give back the identical string. Lenient rollovers such as day 32 fail this test, and so
     * does trailing text that parse would ignore. Every failed parse is logged, so one
     * convertDateFormat call logs once for each pattern tried before the match.
     */
    @JvmStatic
    fun isDateInFormat(dateFormat: String, input: String): Boolean {
        val sdf = SimpleDateFormat(dateFormat, Locale.US)
        var date: Date? = null
        try {
            date = sdf.parse(input)
        } catch (e: ParseException) {
            Logger.logException(e)
            return false
        }
        try {
            if (input != sdf.format(date)) {
                return false
            }
        } catch (e: ParseException) {
            Logger.logException(e)
            return true
        }
        return true
    }

    /**
     * Whole days from the given date to now, negative for future dates and 0 for blank input. Both
     * Calendars are created back to back, so they share nearly the same time of day. For a date
     * three days ago, diff is about 259,200,000 ms, and integer division gives 3.
     */
    @JvmStatic
    fun getDaysElapsed(date: String?): Int {
        var diffInMinutes: Long = 0
        if (!AppUtils2.isBlankValue(date)) {
            val result = convertDateFormat(date.toString(), "yyyy-MM-dd")
            val splited = result.split("-")
            val cal = Calendar.getInstance()
            val currentCal = Calendar.getInstance()
            if (splited.size == 3) {
                cal[splited[0].toInt(), splited[1].toInt() - 1] = splited[2].toInt()
            }
            val startDate = cal.timeInMillis
            val currentDate = currentCal.timeInMillis
            val diff = currentDate - startDate
            // Integer division by 86,400,000 ms truncates toward zero, dropping any partial day.
            diffInMinutes = diff / (1000 * 60 * 60 * 24)
            val text = "In days: $diffInMinutes days."
            println(text)
        }
        return diffInMinutes.toInt()
    }

    /**
     * Months are passed straight to Calendar.set, so callers must supply zero-based months, unlike
     * the string methods above. Both Calendars keep the current time of day.
     */
    @JvmStatic
    fun getDateDifference(startYear: Int, startMonth: Int, startDay: Int, endYear: Int, endMonth: Int, endDay: Int, returnType: String, sign: Boolean): String {
        val startdCal = Calendar.getInstance()
        val endCal = Calendar.getInstance()
        startdCal[startYear, startMonth] = startDay
        endCal[endYear, endMonth] = endDay
        return calculateDifference(startdCal, endCal, returnType, sign)
    }

    /**
     * When ret is false, a start later than the end is swapped so all three counts come out
     * non-negative. When ret is true, the order is kept and the counts can be negative. Years and
     * months are found by subtracting fields and borrowing.
     */
    fun calculateDifference(startdCal: Calendar, endCal: Calendar, returnType: String, ret: Boolean): String {
        var beginCal = startdCal.clone() as Calendar
        var finishCal = endCal.clone() as Calendar

        val startTime = beginCal.timeInMillis
        val endTime = finishCal.timeInMillis

        if (!ret) {
            if (startTime > endTime) {
                beginCal = endCal.clone() as Calendar
                finishCal = startdCal.clone() as Calendar
            }
        }

        val ldbeginCal = beginCal
        val ldfinishCal = finishCal

        var dayStart = ldbeginCal[Calendar.DAY_OF_MONTH]
        var monthStart = ldbeginCal[Calendar.MONTH]
        var yearStart = ldbeginCal[Calendar.YEAR]

        val dayEnd = ldfinishCal[Calendar.DAY_OF_MONTH]
        val monthEnd = ldfinishCal[Calendar.MONTH]
        val yearEnd = ldfinishCal[Calendar.YEAR]

        var diffYear = yearEnd - yearStart
        var diffMonth = monthEnd - monthStart
        val diffDay = dayEnd - dayStart

        // Borrowing a year: begin month 10 and end month 1 of the next year give diffYear 1 and
        // diffMonth -9, which becomes diffMonth 3 and diffYear 0.
        if (diffMonth < 0) {
            diffMonth += 12
            diffYear -= 1
        }
        // An end day earlier than the begin day means the last month is incomplete. Begin day 20
        // of month 0 and end day 10 of month 3 give diffMonth 3 and then 2. When diffMonth is
        // already 0, a year is borrowed instead and diffMonth becomes 11.
        if (diffDay < 0) {
            if (diffMonth > 0) {
                diffMonth--
                daysInMonth(monthEnd - 1, yearEnd)
            } else {
                diffYear--
                diffMonth = 11
                daysInMonth(monthEnd - 1, yearEnd)
            }
        }
        val currentTimeCal = startdCal.clone() as Calendar
        val currentTime = currentTimeCal.timeInMillis
        // Days are the finish minus the begin calendar, matching the sign of the year and month
        // counts. toDays truncates toward zero.
        val currentTimeCalc = ldfinishCal.timeInMillis - ldbeginCal.timeInMillis

        val differenceInDays = TimeUnit.MILLISECONDS.toDays(currentTimeCalc)

        // returnType is matched case-insensitively. MONTH returns the total months, for example 1
        // year and 3 months gives 15, and any unknown type returns an empty string.
        if (returnType.equals("MONTH", ignoreCase = true))
            return (diffMonth + 12 * diffYear).toString()
        else if (returnType.equals("YEAR", ignoreCase = true))
            return diffYear.toString()
        else if (returnType.equals("DAY", ignoreCase = true))
            return differenceInDays.toString()
        else
            return ""
    }

    /**
     * Uses 1-based month numbers, where 2 is February and gets 29 days when the year is divisible
     * by 4. Any value outside the listed months, including 0 and 13, falls to 30.
     */
    fun daysInMonth(month: Int, year: Int): Int {
        when (month) {
            1, 3, 5, 7, 8, 10, 12 -> return 31
            2 -> return if (year % 4 == 0) 29 else 28
            else -> return 30
        }
    }

}
