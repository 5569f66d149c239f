package dalteza

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Reads an Aadhaar date of birth as the QR payloads give it (dd/MM/yyyy, dd-MM-yyyy, yyyy-MM-dd
 * or yyyy/MM/dd): format rewrites it in another pattern, calculateAge gives the age in whole years
 * today. A date that none of them reads is formatted as it came, and has an empty age.
 */
class DobFormatter(private val dob: String = "") {

    private fun parse(date: String): Date? {
        for (pattern in arrayOf("dd/MM/yyyy", "dd-MM-yyyy", "yyyy-MM-dd", "yyyy/MM/dd")) {
            val format = SimpleDateFormat(pattern, Locale.ENGLISH)
            format.isLenient = false
            try {
                return format.parse(date.trim()) ?: continue
            } catch (e: ParseException) {
            }
        }
        return null
    }

    fun format(date: String, pattern: String): String {
        val parsed = parse(date) ?: return date
        return SimpleDateFormat(pattern, Locale.ENGLISH).format(parsed)
    }

    fun calculateAge(): String {
        val birth = Calendar.getInstance().apply { time = parse(dob) ?: return "" }
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--
        return age.toString()
    }
}
