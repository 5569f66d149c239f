/*
 * Pulls individual fields out of multi-line text from identity documents and business cards, and
 * loads bitmaps for them. identifyDocType picks a DocumentType by keyword scoring in
 * matchesDocType. The dispatchers that take a List<String> and a DocumentType then route each
 * field to a text helper; most helpers read list[0] and some read list[1]. A helper splits on
 * newlines, drops empty lines and may filter lines by keyword, then either returns a neighbour of
 * a label line at a fixed offset or returns the first regex match. The text helpers catch their
 * own exceptions, including out-of-range neighbour lookups and null input, and return an empty
 * string; the object holds no state between calls.
 */
package dalteza

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

object DocumentFieldParser {
    /**
     * A no-op, so the branch labels that identifyDocType passes in are discarded.
     */
    fun logDebug(tag: String, msg: String) {
        // Logging is disabled.
    }

    /**
     * Each entry's value selects the source kind for its key, as loadBitmap describes. Tasks are
     * submitted one at a time and awaited with get(), so decoding runs sequentially on the one
     * worker while the caller blocks. Result order follows the HashMap's iteration order, not
     * insertion order. Null results, from an unknown kind or a failed decode, are dropped, so the
     * list can be shorter than the map.
     */
    @JvmStatic
    @Throws(InterruptedException::class, ExecutionException::class)
    fun loadBitmaps(bitmapData: HashMap<String, Int>): ArrayList<Bitmap> {
        val arrayList = ArrayList<Bitmap?>()
        // A new single worker per call; the finally block shuts it down, so a task failure that
        // surfaces from get() as ExecutionException still releases the thread.
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        try {
            for (entry in bitmapData.entries) {
                val str = entry.key
                val intValue = entry.value
                arrayList.add(loadBitmap(str, intValue, executor))
            }
        } finally {
            executor.shutdown()
        }
        return arrayList.filterNotNull() as ArrayList<Bitmap>
    }

    /**
     * Kind 0 decodes a file, 1 goes through CachedBitmapTask and 2 decodes base64 text; any other
     * kind returns null without submitting a task. get() blocks until the task ends and rethrows
     * the task's exception wrapped in ExecutionException.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun loadBitmap(path: String, type: Int, executor: ExecutorService): Bitmap? {
        return when (type) {
            0 -> executor.submit(FileBitmapTask(path)).get()
            1 -> executor.submit(CachedBitmapTask(path)).get()
            2 -> executor.submit(Base64BitmapTask(path)).get()
            else -> null
        }
    }

    /**
     * BitmapFactory returns null for bytes that are not a decodable image. A malformed base64
     * string makes Base64.decode throw, and that reaches the caller through get().
     */
    class Base64BitmapTask(private val base64: String) : Callable<Bitmap?> {
        override fun call(): Bitmap? {
            val decode = Base64.decode(base64, 0)
            return BitmapFactory.decodeByteArray(decode, 0, decode.size)
        }
    }
    /**
     * Decodes with default options, then stretches the image to exactly 600 by 800 pixels whatever
     * its aspect ratio; false turns off filtering while scaling.
     */
    class FileBitmapTask(private val path: String) : Callable<Bitmap?> {
        override fun call(): Bitmap? {
            val options = BitmapFactory.Options()
            return Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(path, options),
                600,
                800,
                false
            )
        }
    }

    /**
     * Loads the image at dbpath through Utils.bitmapCache.
     */
    class CachedBitmapTask(private val dbpath: String) : Callable<Bitmap?> {
        override fun call(): Bitmap? {
            return Utils.bitmapCache(dbpath)
        }

    }

    /**
     * Only BUSINESS_CARD yields numbers, read from list[0]. The empty check is needed because
     * splitting an empty string on commas gives one empty element, not an empty list. Example:
     * "040 1234 5678,080 2222 3333" becomes two entries.
     */
    fun extractContactList(list: List<String>, docType: DocumentType): List<String> {
        if (docType == DocumentType.BUSINESS_CARD) {
            val extractPhoneNumbers = extractPhoneNumbers(list.get(0))
            if ((extractPhoneNumbers.length == 0)) {
                return ArrayList()
            }
            return extractPhoneNumbers.split(",")
        }
        return ArrayList()
    }

    /**
     * First looks in extractedText for a line containing Father in any case and returns it without
     * its Father labels. That removal is case-sensitive, so "FATHER: X" comes back unchanged.
     * Otherwise it scans the lines of it for a son-of marker and returns the text before the first
     * comma. A null argument, a missing comma or a missing next line throws inside the try and
     * gives an empty string.
     */
    fun extractFatherName(extractedText: String?, it: String?): String {
        try {
            val extractedTextList = extractedText!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            var index = 0
            for (element in filters) {
                if (element.contains("Father", true)) {
                    return filters[index]
                        .replace("Father: ", "")
                        .replace("Father:", "")
                        .replace("Father", "")
                }
                ++index
            }

            val addressTextList = it!!.split("\n")
            val addressFilters = ArrayList<String>()
            for (element in addressTextList) {
                if (element != "") {
                    addressFilters.add(element)
                }
            }

            index = 0
            for (element in addressFilters) {
                // Two layouts are handled. Either the marker sits on the Address line itself
                // (Address: s/o or s/0, any case), or an Address line stands alone and the marker
                // opens the next line. Lines matching neither are passed over.
                if (!element.contains("Address: s/o", true) && !element.contains("Address: s/0", true)) {
                    // The father's name is on the line after the address label.
                    if (element.contains("Address", true)) {
                        // Longer labels are removed before shorter ones, so "S/O:" loses its colon
                        // too. Example: a next line "S/O: X Y, Ward 4" gives "X Y". A line without
                        // a comma makes indexOf return -1, and substring then throws.
                        val fatherName = addressFilters[index + 1]
                            .replace("S/O:", "")
                            .replace("s/o:", "")
                            .replace("S/o", "")
                            .replace("s/O", "")
                            .replace("S/O", "")
                            .replace("s/0", "")
                            .replace("S/0", "")
                            .trim()
                        return fatherName.substring(0, fatherName.indexOf(","))
                    }
                } else {
                    // Example: "Address: S/O X Y, Ward 4" loses the S/O and Address: labels, trims
                    // to "X Y, Ward 4" and returns "X Y".
                    val fatherName = addressFilters[index]
                        .replace("S/O:", "")
                        .replace("s/o:", "")
                        .replace("S/o", "")
                        .replace("s/O", "")
                        .replace("S/O", "")
                        .replace("s/0", "")
                        .replace("S/0", "")
                        .replace("Address:", "")
                        .trim()
                    return fatherName.substring(0, fatherName.indexOf(","))
                }
                ++index
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Takes the first line of it that contains Address in any case and strips the label
     * case-sensitively. It then appends the next two lines, separated by single spaces. Example:
     * ["Address: 12 Main Rd", "Ward 4", "City 560001"] gives "12 Main Rd Ward 4 City 560001". With
     * fewer than two lines after the label, the lookup throws and only the label line's remainder
     * is returned, so a single following line is dropped.
     */
    fun extractAddressWithText(extractedText: String?, it: String?): String {
        try {
            val extractedTextList = it!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            var index = 0
            for (element in filters) {
                if (element.contains("Address", true)) {
                    return try {
                        filters.get(index).replace("Address:", "")
                            .replace("Address", "")
                            .trim() + " " + filters.get(index + 1) + " " + filters.get(index + 2)
                    } catch (e: IndexOutOfBoundsException) {
                        filters.get(index).replace("Address:", "")
                            .replace("Address", "")
                            .trim()
                    }
                }
                ++index
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Gives the same result as extractAddressWithText for the same second argument. That is the
     * label line joined with the next two lines, or the label line alone when fewer follow. It is
     * empty when no line mentions Address or it is null.
     */
    fun extractAddressFromText(extractedText: String?, it: String?): String {
        return try {
            val extractedTextList = it!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            var index = 0
            for (element in filters) {
                if (element.contains("Address", true)) {
                    return try {
                        filters.get(index).replace("Address:", "")
                            .replace("Address", "")
                            .trim() + " " + filters.get(index + 1) + " " + filters.get(index + 2)
                    } catch (e: IndexOutOfBoundsException) {
                        filters.get(index).replace("Address:", "")
                            .replace("Address", "")
                            .trim()
                    }
                }
                ++index
            }
            ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns the three lines after the first Address line, without the label line itself. If
     * fewer than three follow, only the next line is returned. If none follows, the fallback
     * lookup throws as well, and the outer catch yields an empty string.
     */
    fun extractAddressText(it: String?): String {
        return try {
            val extractedTextList = it!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            var index = 0
            for (element in filters) {
                if (element.contains("Address", true)) {
                    return try {
                        filters.get(index + 1) + " " + filters.get(index + 2) + " " + filters.get(index + 3)
                    } catch (e: IndexOutOfBoundsException) {
                        filters.get(index + 1)
                            .trim()
                    }
                }
                ++index
            }
            ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Finds the first line holding a space followed by six digits, such as "Town 560001", and
     * joins the line before it (Address label removed) to that line. The space is required, so six
     * digits at the very start of a line do not count. If the first kept line matches, index - 1
     * is -1 and the result is empty.
     */
    fun extractAddressByPinCode(it: String?): String {
        try {
            val extractedTextList = it!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            var index = 0
            for (element in filters) {
                // The pattern is not anchored, so a space followed by a run of seven or more
                // digits matches as well.
                val matches = Regex("( \\d{6}| \\d{6} | \\d{6}\\n)")
                if (matches.containsMatchIn(element)) {
                    return filters[index - 1]
                        .replace("Address:", "")
                        .replace("Address", "")
                        .trim() + " " + filters[index]
                }
                ++index
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Removes, in turn, empty lines, lines with ACCOUNT, lines with the first code of five
     * capitals, four digits and a capital (such as ABCDE1234F), and lines with INDIA. Then it
     * returns the line before the first remaining Father line. Without a Father line it returns
     * the line after an exact "INCOME TAX DEPARTMENT" line. When that line is absent, indexOf
     * gives -1, so the first remaining line is returned.
     */
    fun extractPanFatherLine(businesscard: String?): String {
        try {
            val extractedTextList = businesscard!!.split("\n")
            var panNumber = ""
            val pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]")
            val matcher = pattern.matcher(businesscard)
            if (matcher.find()) {
                panNumber = matcher.group()
            }
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            val filters2 = ArrayList<String>()
            for (element in filters) {
                if (!element.contains("ACCOUNT", true)) {
                    filters2.add(element)
                }
            }

            val filters3 = ArrayList<String>()
            for (element in filters2) {
                // An empty code would be contained in every line, so the code filter applies only
                // when a code was found.
                if (panNumber.isEmpty() || !element.contains(panNumber, true)) {
                    filters3.add(element)
                }
            }

            val finalFilters = ArrayList<String>()
            for (element in filters3) {
                if (!element.contains("INDIA", true)) {
                    finalFilters.add(element)
                }
            }

            var index = 0
            for (element in finalFilters) {
                if (element.contains("Father", true)) {
                    // A Father match on the first remaining line makes index - 1 negative; the
                    // exception is caught and an empty string returned.
                    return finalFilters[index - 1]
                }
                ++index
            }
            return finalFilters[finalFilters.indexOf("INCOME TAX DEPARTMENT") + 1]
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Applies the same four filters as extractPanFatherLine but reads the other way. It returns
     * the line after the first Father line, or the line two after an exact "INCOME TAX DEPARTMENT"
     * line. With neither present, -1 plus 2 selects the second remaining line. Too few lines give
     * an empty string.
     */
    fun extractPanName(businesscard: String?): String {
        try {
            val extractedTextList = businesscard!!.split("\n")
            var panNumber = ""
            val pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]")
            val matcher = pattern.matcher(businesscard)
            if (matcher.find()) {
                panNumber = matcher.group()
            }
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            val filters2 = ArrayList<String>()
            for (element in filters) {
                if (!element.contains("ACCOUNT", true)) {
                    filters2.add(element)
                }
            }

            val filters3 = ArrayList<String>()
            for (element in filters2) {
                if (panNumber.isEmpty() || !element.contains(panNumber, true)) {
                    filters3.add(element)
                }
            }

            val finalFilters = ArrayList<String>()
            for (element in filters3) {
                if (!element.contains("INDIA", true)) {
                    finalFilters.add(element)
                }
            }

            var index = 0
            for (element in finalFilters) {
                if (element.contains("Father", true)) {
                    return finalFilters[index + 1]
                }
                ++index
            }
            return finalFilters[finalFilters.indexOf("INCOME TAX DEPARTMENT") + 2]
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Drops lines containing the first code of one letter and seven digits. It then takes the line
     * after each SURNAME line and after each GIVEN NAME line (any case); a later label overwrites
     * an earlier one. The result is the given name, a space, then the surname, so with no labels
     * it is a single space rather than empty. A label on the last line throws and gives empty.
     */
    fun extractPassportName(it: String?): String {
        try {
            val extractedTextList = it!!.split("\n")
            var panNumber = ""
            val pattern = Pattern.compile("[A-Za-z][0-9]{7}")
            val matcher = pattern.matcher(it)
            if (matcher.find()) {
                panNumber = matcher.group()
            }
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            val finalFilters = ArrayList<String>()
            for (element in filters) {
                if (panNumber.isEmpty() || !element.contains(panNumber, true)) {
                    finalFilters.add(element)
                }
            }

            var index = 0
            var givenName = ""
            var surName = ""
            for (element in finalFilters) {
                if (element.contains("SURNAME", true)) {
                    surName = finalFilters[index + 1]
                }
                if (element.contains("GIVEN NAME", true)) {
                    givenName = finalFilters[index + 1]
                }
                ++index
            }
            return "$givenName $surName"
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Returns the first run of one letter of either case followed by seven digits, for example
     * A1234567, or empty. A null argument makes Pattern.matcher throw, and that is caught the same
     * way.
     */
    fun extractPassportNumber(passportNumber: String?): String {
        try {
            val number = ArrayList<String>()
            val pattern = Pattern.compile("[A-Za-z][0-9]{7}")
            val matcher = pattern.matcher(passportNumber)
            while (matcher.find()) {
                number.add(matcher.group())
            }
            if (number.size > 0) return number[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * First run of three letters and seven digits, such as ABC1234567. The match is unanchored, so
     * it can come from inside a longer token.
     */
    fun extractVoterIdNumber(voterIdNumber: String?): String {
        try {
            val number = ArrayList<String>()
            val pattern = Pattern.compile("([a-zA-Z]{3}\\d{7})")
            val matcher = pattern.matcher(voterIdNumber)
            while (matcher.find()) {
                number.add(matcher.group())
            }
            if (number.size > 0) return number[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the line after the first line that contains father in any case, with colons removed.
     * If that line is the last, the line before it is used. If it is also the first line, both
     * lookups fail and the result is empty.
     */
    fun extractVoterFatherName(it: String?): String {
        try {
            val extractedTextList = it!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }
            var index = 0
            for (str in filters) {
                if (str.contains("father", true)) {
                    try {
                        return filters[index + 1].replace(":", "")
                            .trim()
                    } catch (e: IndexOutOfBoundsException) {
                        return filters[index - 1].replace(":", "")
                            .trim()
                    }
                } else {
                    ++index
                }
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        return ""
    }

    /**
     * Lines containing Father are dropped first, so a father's name label cannot be taken for this
     * label. On the first line containing name in any case, the labels Elector's, Name and NAME
     * are removed case-sensitively. Anything left is returned trimmed.
     */
    fun extractVoterName(it: String?): String {
        try {
            val extractedTextList = it!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            val finalFilters = ArrayList<String>()
            for (element in filters) {
                if (!element.contains("Father", true)) {
                    finalFilters.add(element)
                }
            }

            var index = 0
            for (element in finalFilters) {
                if (element.contains("name", true)) {
                    val name = finalFilters[index]
                        .replace("Elector's", "")
                        .replace("Name", "")
                        .replace("NAME", "")
                    // A bare label such as "Elector's Name" leaves nothing, so a neighbour is
                    // used. The previous line must match the id pattern in full. Example:
                    // ["ABC1234567", "Elector's Name", ": X Y"] uses the next line and gives "X
                    // Y". Otherwise the previous line is taken. A label that keeps a colon, like
                    // "Name :", leaves ":" and returns that.
                    if (name.trim().isEmpty()) {
                        // A voter id on the previous line means the name follows the label.
                        val pattern = Pattern.compile("([a-zA-Z]{3}\\d{7})")
                        val matcher = pattern.matcher(finalFilters[index - 1])
                        return if (matcher.matches()) {
                            finalFilters[index + 1].replace(":", "")
                                .trim()
                        } else finalFilters[index - 1].replace(":", "")
                            .trim()
                    } else {
                        return finalFilters.get(index)
                            .replace("Elector's", "")
                            .replace("Name", "")
                            .replace("NAME", "")
                            .trim()
                    }
                } else {
                    ++index
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Matches two capitals, then one of: two digits and a space, two digits with a capital and a
     * hyphen, or a hyphen and two digits. Four digits follow, then seven digits with or without a
     * leading hyphen. Example: "AB12 20150001234" parses as AB, "12 ", 2015, 0001234. Returns the
     * first match or empty.
     */
    fun extractLicenceId(licenceId: String?): String {
        try {
            val id = ArrayList<String>()
            val pattern =
                Pattern.compile("([A-Z]{2})(\\d{2} |\\d{2}[A-Z]{1}-|-\\d{2})(\\d{4})(-\\d{7}|\\d{7})")
            val matcher = pattern.matcher(licenceId)
            while (matcher.find()) {
                id.add(matcher.group())
            }
            if (id.size > 0) return id[0]
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Removes lines containing name, S/, DOB or Address (any case), then finds the first line
     * containing "Inv Carr No.". If the next kept line holds an id in the extractLicenceId format,
     * the answer is three lines after the label, otherwise two. This is one line further on than
     * extractVehicleNumber picks from the same text. Text that ends too soon gives empty.
     */
    fun extractVehicleRegistration(it: String?): String {
        try {
            val extractedTextList = it!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            val appendFilters = ArrayList<String>()
            for (element in filters) {
                if (!element.contains("name", true)) {
                    appendFilters.add(element)
                }
            }

            val secondaryFilters = ArrayList<String>()
            for (element in appendFilters) {
                if (!element.contains("S/", true)) {
                    secondaryFilters.add(element)
                }
            }

            val tertiaryFilters = ArrayList<String>()
            for (element in secondaryFilters) {
                if (!element.contains("DOB", true)) {
                    tertiaryFilters.add(element)
                }
            }

            val finalFilters = ArrayList<String>()
            for (element in tertiaryFilters) {
                if (!element.contains("Address", true)) {
                    finalFilters.add(element)
                }
            }

            var index = 0
            for (element in finalFilters) {
                if (element.contains("Inv Carr No.", true)) {
                    var compile = Pattern.compile(
                        "([A-Z]{2})(\\d{2} |\\d{2}[A-Z]{1}-|-\\d{2})(\\d{4})(-\\d{7}|\\d{7})"
                    )
                    if (compile.matcher(finalFilters[index + 1]).find()) {
                        return finalFilters[index + 3]
                    }
                    return finalFilters[index + 2]
                }
                ++index
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Three groups of four digits separated by single spaces, such as 1234 5678 9012; groups
     * joined by hyphens or with no separator do not match.
     */
    fun extractAadhaarNumber(aadhaarNumber: String?): String {
        try {
            val number = ArrayList<String>()
            val pattern = Pattern.compile("(\\d{4}) (\\d{4}) (\\d{4})")
            val matcher = pattern.matcher(aadhaarNumber)
            while (matcher.find()) {
                number.add(matcher.group())
            }
            if (number.size > 0) return number[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Same filters and label search as extractVehicleRegistration, but it returns the line after
     * the label, or the line two after it when the next line is a licence id.
     */
    fun extractVehicleNumber(extractedText: String?): String {
        try {
            val extractedTextList = extractedText!!.split("\n")
            val filters = ArrayList<String>()

            for (str in extractedTextList) {
                if (str != "") {
                    filters.add(str)
                }
            }

            val newFilters = ArrayList<String>()

            for (element in filters) {
                if (!element.contains("name", true)) {
                    newFilters.add(element)
                }
            }

            val finalFilters = ArrayList<String>()

            for (element in newFilters) {
                if (!element.contains("S/", true)) {
                    finalFilters.add(element)
                }
            }

            val dobFilters = ArrayList<String>()

            for (element in finalFilters) {
                if (!element.contains("DOB", true)) {
                    dobFilters.add(element)
                }
            }

            val addressFilters = ArrayList<String>()

            for (element in dobFilters) {
                if (!element.contains("Address", true)) {
                    addressFilters.add(element)
                }
            }


            var index = 0
            for (element in addressFilters) {
                if (element.contains("Inv Carr No.", true)) {
                    val pattern =
                        Pattern.compile("([A-Z]{2})(\\d{2} |\\d{2}[A-Z]{1}-|-\\d{2})(\\d{4})(-\\d{7}|\\d{7})")
                    if (pattern.matcher(addressFilters[index + 1]).find()) {
                        return addressFilters[index + 2]
                    }
                    return addressFilters[index + 1]
                }
                ++index
            }
            return ""
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * First run of five capitals, four digits and one capital, such as ABCDE1234F. The pattern is
     * case-sensitive, so lowercase text does not match.
     */
    fun extractPanNumber(panNumber: String?): String {
        try {
            val number = ArrayList<String>()
            val pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]")
            val matcher = pattern.matcher(panNumber)
            while (matcher.find()) {
                number.add(matcher.group())
            }
            if (number.size > 0) return number[0]
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Collects number-like runs into one comma-separated string. The first pass scans only lines
     * accepted by hasPhoneLabel and keeps runs of at least seven characters. Only if that finds
     * nothing does a second pass scan every line. Example: "Tel: 040 1234 5678" yields "040 1234
     * 5678", 13 characters, in the first pass.
     */
    fun extractPhoneNumbers(businesscard: String?): String {
        try {
            val tempArr = businesscard!!.split("\n")
            val list = ArrayList<String>()
            for (str in tempArr) {
                if (str != "") {
                    list.add(str)
                }
            }
            val stringBuffer = StringBuffer()
            for (businesscard2 in list) {
                val hasLabel = DocumentFieldParser.hasPhoneLabel(businesscard2)
                if (hasLabel) {
                    // A run has at least two and at most four digit groups: an optional
                    // country-code group, two required groups of up to five digits and an optional
                    // last group. Each group may sit in parentheses and be followed by a space or
                    // hyphen.
                    val matcher = Pattern.compile("((\\(?\\+?\\d{1,4}\\)?[\\s-]?)?(\\(?\\d{1,5}\\)?[\\s-]?)(\\(?\\d{1,5}\\)?[\\s-]?)(\\(?\\d{1,5}\\)?[\\s]?)?)", 2).matcher(businesscard2)
                    // Stops at the first match shorter than seven characters.
                    while (matcher.find() && matcher.group(1).length >= 7) {
                        if (stringBuffer.length > 0) {
                            stringBuffer.append("," + matcher.group(1))
                        } else {
                            stringBuffer.append(matcher.group(1))
                        }
                    }
                }
            }
            if (stringBuffer.length == 0) {
                for (str3 in list) {
                    val matcher2 = Pattern.compile( "((\\(?\\+?\\d{1,4}\\)?[\\s-]?)?(\\(?\\d{1,5}\\)?[\\s-]?)(\\(?\\d{1,5}\\)?[\\s-]?)(\\(?\\d{1,5}\\)?[\\s]?)?)", 2 ).matcher(str3)
                    // Here a run must exceed seven characters, so an unlabelled number needs at
                    // least eight. A run of seven or fewer ends the scan of that line.
                    while (matcher2.find() && matcher2.group(1).length > 7) {
                        if (stringBuffer.length > 0) {
                            stringBuffer.append("," + matcher2.group(1))
                        } else {
                            stringBuffer.append(matcher2.group(1))
                        }
                    }
                }
            }
            return stringBuffer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    fun extractEmailAddress(personalData: String?): String {
        try {
            val tempArr = personalData!!.split("\n")
            val list = ArrayList<String>()
            for (str in tempArr) {
                if (str != "") {
                    list.add(str)
                }
            }
            for (businesscard in list) {
                val matcher = Pattern
                    .compile(
                        "(([a-z\\d\\._-]+)@([a-z\\d\\._-]+)\\.([a-z]{2,20})(\\.[a-z])?)",
                        Pattern.CASE_INSENSITIVE
                    ).matcher(businesscard)
                if (matcher.find()) {
                    return matcher.group(1).trim()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * First date shaped as two digits, two digits, four digits. Each separator is a slash or
     * hyphen on its own, so 12-05/2020 also matches. Day and month are not range-checked.
     */
    fun findDateDashed(it: String?): String {
        try {
            val date = ArrayList<String>()
            val pattern = Pattern.compile("\\d{2}[\\/-]\\d{2}[\\/-]\\d{4}")
            val matcher = pattern.matcher(it)
            while (matcher.find()) {
                date.add(matcher.group())
            }
            if (date.size > 0) return date[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Slash-only: 12/05/2020 matches, 12-05-2020 does not.
     */
    fun findSlashDate(businesscard: String?): String {
        try {
            val businessCardDate = ArrayList<String>()
            val pattern = Pattern.compile("\\d{2}\\/\\d{2}\\/\\d{4}")
            val matcher = pattern.matcher(businesscard)
            while (matcher.find()) {
                businessCardDate.add(matcher.group())
            }
            if (businessCardDate.size > 0) return businessCardDate[0]
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Uses the same slash-only pattern as findSlashDate, so it gives the same result;
     * extractDateOfBirth calls it for PASSPORT.
     */
    fun findSlashDateLoose(it: String?): String {
        try {
            val date = ArrayList<String>()
            val pattern = Pattern.compile("\\d{2}\\/\\d{2}\\/\\d{4}")
            val matcher = pattern.matcher(it)
            while (matcher.find()) {
                date.add(matcher.group())
            }
            if (date.size > 0) return date[0]
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the first date in extractedText, searching it only when extractedText has none. The
     * list is still empty at the second search, so array[0] is then the first date of it. A null
     * extractedText throws before it is read, giving empty.
     */
    fun findDateInEither(extractedText: String?, it: String?): String {
        try {
            var date = ""
            val array = java.util.ArrayList<String>()
            val pattern = Pattern.compile("\\d{2}[\\/-]\\d{2}[\\/-]\\d{4}")
            var matcher = pattern.matcher(extractedText)
            while (matcher.find()) {
                array.add(matcher.group())
            }
            if (array.size > 0) return array[0]
            matcher = pattern.matcher(it)
            while (matcher.find()) {
                array.add(matcher.group())
            }
            if (array.size > 0) {
                date = array[0]
            }
            return date
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Any three letters count as the month, such as 05-Jan-2020 or 05/Jan/2020; they are not
     * checked against month names.
     */
    fun findDateWithMonthName(it: String?): String {
        try {
            val date = ArrayList<String>()
            val pattern = Pattern.compile("\\d{2}[\\/-][A-Za-z]{3}[\\/-]\\d{4}")
            val matcher = pattern.matcher(it)
            while (matcher.find()) {
                date.add(matcher.group())
            }
            if (date.size > 0) return date[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Collects every slash date and returns the second. With exactly one date, date[1] throws and
     * the catch returns empty.
     */
    fun extractSecondDate(it: String?): String {
        try {
            val date = ArrayList<String>()
            val pattern = Pattern.compile("\\d{2}\\/\\d{2}\\/\\d{4}")
            val matcher = pattern.matcher(it)
            while (matcher.find()) {
                date.add(matcher.group())
            }
            if (date.size > 0) return date[1]
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the third slash date. With one or two dates, date[2] throws and the result is empty.
     */
    fun extractThirdDate(it: String?): String {
        try {
            val date = ArrayList<String>()
            val pattern = Pattern.compile("\\d{2}\\/\\d{2}\\/\\d{4}")
            val matcher = pattern.matcher(it)
            while (matcher.find()) {
                date.add(matcher.group())
            }
            if (date.size > 0) return date[2]
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the line after the first Place Of Issue label (any case). If the label is the last
     * line, the label line itself is returned trimmed, label text included.
     */
    fun extractPlaceOfIssue(it: String?): String {
        try {
            val extractedTextList = it!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }

            var index = 0
            for (element in filters) {
                if (element.contains("Place Of Issue", true)) {
                    return try {
                        filters.get(index + 1)
                    } catch (e3: IndexOutOfBoundsException) {
                        filters.get(index).trim()
                    }
                }
                ++index
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        return ""
    }

    /**
     * Walks the lines until one contains Father or a DOB marker (DOB, D0B, DO8 or D08, any case),
     * whichever comes first. A Father line triggers the neighbour comparison below. A DOB marker
     * returns the line before it.
     */
    fun extractAadhaarParentName(it: String?): String {
        var result = ""

        try {

            val cardParsed = it!!.split("\n")
            val list = ArrayList<String>()

            for (str in cardParsed) {
                if (str != "") {
                    list.add(str)
                }
            }

            var j = 0
            for (businesscard in list) {
                if (businesscard.contains("Father", true)) {
                    // The name should both follow the INDIA line and precede the Father line.
                    var afterIndia = ""
                    var beforeFather = ""
                    var secondAfterIndia = ""
                    var secondBeforeFather = ""
                    var y = 0
                    // This inner pass overwrites, so the last INDIA line and the last Father line
                    // decide. Because of the else, a line holding both counts only as INDIA.
                    // Example: ["GOVERNMENT OF INDIA", "X Y", "Father: Z Y"] sets afterIndia and
                    // beforeFather to "X Y", which is returned.
                    for (element in list) {
                        if (element.contains("INDIA", true)) {
                            afterIndia = list.get(y + 1)
                            secondAfterIndia = list.get(y + 2)
                        } else if (element.contains("Father", true)) {
                            beforeFather = list.get(y - 1)
                            secondBeforeFather = list.get(y - 2)
                        }
                        ++y
                    }

                    // If neither the first nor the second neighbours agree, the result stays
                    // empty. An INDIA line within two of the end, or a Father line within two of
                    // the start, throws and also gives empty.
                    if (afterIndia == beforeFather) {
                        result = afterIndia
                    } else if (secondAfterIndia == secondBeforeFather) {
                        result = secondAfterIndia
                    }
                    return result
                }

                // j is raised only on this path, so it equals the index of the current line.
                if (!businesscard.contains("DOB", true)
                    && !businesscard.contains("D0B", true)
                    && !businesscard.contains("DO8", true)
                    && !businesscard.contains("D08", true)
                ) {
                    ++j
                    continue
                }

                // A DOB marker on the first line makes j - 1 negative, so the result is empty.
                return list.get(j - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Each type has its own date pattern. VOTER_ID passes list[1] as an argument, so its list
     * needs two entries. Other types, such as BUSINESS_CARD and NO_TYPE_FOUND, get an empty
     * string.
     */
    fun extractDateOfBirth(list: List<String>, docType: DocumentType): String {
        when (docType) {
            DocumentType.PAN -> return findSlashDate(list[0])
            DocumentType.AADHAAR -> return findDateDashed(list[0])
            DocumentType.DRIVING_LICENCE -> return findDateWithMonthName(list[0])
            DocumentType.VOTER_ID -> return findDateInEither(list[0], list[1])
            DocumentType.PASSPORT -> return findSlashDateLoose(list[0])
            else -> return ""
        }
    }

    /**
     * Only PASSPORT yields a value: the second slash date in list[0].
     */
    fun extractPassportSecondDate(list: List<String>, docType: DocumentType): String {
        when (docType) {
            DocumentType.PASSPORT -> return extractSecondDate(list[0])
            else -> return ""
        }
    }
    /**
     * Only PASSPORT yields a value: the third slash date in list[0].
     */
    fun extractPassportThirdDate(list: List<String>, docType: DocumentType): String {
        when (docType) {
            DocumentType.PASSPORT -> return extractThirdDate(list[0])
            else -> return ""
        }
    }
    fun extractPlaceOfIssueField(list: List<String>, docType: DocumentType): String {
        when (docType) {
            DocumentType.PASSPORT -> return extractPlaceOfIssue(list[0])
            else -> return ""
        }
    }
    /**
     * AADHAAR and PASSPORT read list[1], so their lists need two entries. For PAN the line after
     * the Father line comes back; for DRIVING_LICENCE, the line found by
     * extractVehicleRegistration.
     */
    fun extractParentName(list: List<String>, docType: DocumentType): String {
        when (docType) {
            DocumentType.PAN -> return extractPanName(list[0])
            DocumentType.AADHAAR -> return extractFatherName(list[0], list[1])
            DocumentType.DRIVING_LICENCE -> return extractVehicleRegistration(list[0])
            DocumentType.VOTER_ID -> return extractVoterFatherName(list[0])
            DocumentType.PASSPORT -> return extractPassportFatherName(list[1])
            else -> return ""
        }
    }
    /**
     * Returns the line after the first line containing Father in any case. When that next line
     * contains a slash, it moves one line further. Running past the end gives empty.
     */
    fun extractPassportFatherName(businesscard: String?): String {
        return try {
            val extractedTextList = businesscard!!.split("\n")
            val filters = ArrayList<String>()
            for (element in extractedTextList) {
                if (element != "") {
                    filters.add(element)
                }
            }
            var index = 0
            for (element in filters) {
                if (element.contains("Father", true)) {
                    return if (filters[index + 1].contains("/", true)) {
                        filters.get(index + 2)
                    } else filters.get(index + 1)
                }
                ++index
            }
            ""
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * Every branch reads only list[0]. BUSINESS_CARD is handled here and in the contact and email
     * dispatchers, but not in the id, date or address ones.
     */
    fun extractPrimaryField(list: List<String>,  docType: DocumentType): String {
        return when (docType) {
            DocumentType.PAN -> extractPanFatherLine(list[0])
            DocumentType.AADHAAR -> extractAadhaarParentName(list[0])
            DocumentType.DRIVING_LICENCE -> extractVehicleNumber(list[0])
            DocumentType.VOTER_ID -> extractVoterName(list[0])
            DocumentType.PASSPORT -> extractPassportName(list[0])
            DocumentType.BUSINESS_CARD -> extractBusinessCardName(list[0])
            else -> ""
        }
    }
    /**
     * Returns the first line containing Name in any case, with the labels Name:, Name= and Name
     * removed, also ignoring case. Otherwise it returns the first non-empty line. Name inside a
     * longer word, as in Surname, matches as well. Null input, or text with no non-empty line,
     * throws and gives empty.
     */
    fun extractBusinessCardName(it: String?): String {
        try {

            // dropLastWhile removes only trailing empty lines; the loop below skips empty lines
            // elsewhere.
            val extractedTextList = it?.split("\n")?.dropLastWhile { it.isEmpty() }?.toTypedArray()

            val filters = ArrayList<String>()
            for (element in extractedTextList!!) {
                if (element != "") {
                    filters.add(element)
                }
            }

            for (element in filters) {
                if (element.contains("Name:", ignoreCase = true)
                    || element.contains("Name=", true)
                    || element.contains("Name", true)
                ) {
                    return element.replace("Name:", "", true)
                        .replace("Name=", "", true)
                        .replace("Name", "", true).trim()

                }
            }

            return filters[0].trim()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }
    fun extractEmail(list: List<String>, docType: DocumentType): String {
        when (docType) {
            DocumentType.BUSINESS_CARD -> return extractEmailAddress(list[0])
            else -> return ""
        }
    }
    /**
     * PAN returns getEmptyValue. AADHAAR, VOTER_ID and PASSPORT read list[1]. DRIVING_LICENCE
     * reads list[0] and finds the address by its six-digit code.
     */
    fun extractAddress(list: List<String>, docType: DocumentType): String {
        when (docType) {
            DocumentType.PAN -> return getEmptyValue()
            DocumentType.AADHAAR -> return extractAddressWithText(list[0], list[1])
            DocumentType.DRIVING_LICENCE -> return extractAddressByPinCode(list[0])
            DocumentType.VOTER_ID -> return extractAddressFromText(list[0], list[1])
            DocumentType.PASSPORT -> return extractAddressText(list[1])
            else -> return ""
        }
    }

    /**
     * Returns each type's first regex match in list[0]; BUSINESS_CARD and NO_TYPE_FOUND fall to
     * the empty default.
     */
    fun extractIdNumber(list: List<String>, docType: DocumentType): String {
        when (docType) {
            DocumentType.PAN -> return extractPanNumber(list[0])
            DocumentType.AADHAAR -> return extractAadhaarNumber(list[0])
            DocumentType.DRIVING_LICENCE -> return extractLicenceId(list[0])
            DocumentType.VOTER_ID -> return extractVoterIdNumber(list[0])
            DocumentType.PASSPORT -> return extractPassportNumber(list[0])
            else -> return ""
        }
    }

    fun getEmptyValue(): String {
        return ""
    }



    /**
     * Tests list[0] against each type's keywords in a fixed order: PAN, AADHAAR, DRIVING_LICENCE,
     * VOTER_ID, PASSPORT, BUSINESS_CARD. The first match wins, so text that scores for two types
     * gets the earlier one. The list must not be empty, since list.get(0) is not guarded.
     */
    fun identifyDocType(list: List<String>): DocumentType {
        var result: DocumentType = DocumentType.NO_TYPE_FOUND
        if (matchesDocType(DocumentType.PAN,list.get(0))) {

            logDebug("getDocType", "ITS PAN")
            result = DocumentType.PAN
        }
        else if (matchesDocType(DocumentType.AADHAAR,list.get(0))) {

            logDebug("getDocType", "ITS AADHAAR")
            return DocumentType.AADHAAR
        }
        else if (matchesDocType(DocumentType.DRIVING_LICENCE,list.get(0))) {

            logDebug("getDocType", "ITS DRIVING_LICENCE")
            return DocumentType.DRIVING_LICENCE
        }
        else if (matchesDocType(DocumentType.VOTER_ID,list.get(0))) {

            logDebug("getDocType", "ITS VOTER_ID")
            return DocumentType.VOTER_ID
        }
        else if (matchesDocType(DocumentType.PASSPORT,list.get(0))) {

            logDebug("getDocType", "ITS PASSPORT")
            result = DocumentType.PASSPORT
        }
        else if (matchesDocType(DocumentType.BUSINESS_CARD,list.get(0))) {

            logDebug("getDocType", "ITS BUSINESS_CARD")
            result = DocumentType.BUSINESS_CARD
        }
        else {
            logDebug("getDocType", "NO_TYPE_FOUND")
        }

        return result
    }
    /**
     * The score carries over from keyword to keyword, and each keyword contained in the text (any
     * case) adds one. The result is true once the score reaches two. isValidPattern rejects
     * strings that match themselves, so plain words are only counted, never used as patterns.
     * Example: keywords ["INCOME TAX", "PERMANENT"] on text holding both score 1, then 2, and
     * match.
     */
    fun matchesDocType(documentType: DocumentType, text: String): Boolean {
        var matchCars = 0
        for (matchString in documentType.getKeywords()) {
            // A regex keyword that is found counts as a full match.
            if (isValidPattern(matchString)) {
                val pattern = Pattern.compile(matchString)
                if (pattern.matcher(text).find()) {
                    matchCars = 2
                }
            }
            if (text.contains(matchString, true)) {
                ++matchCars
            }
            if (matchCars >= 2) {
                return true
            }
        }

        return false
    }
    /**
     * Compares id with getCode() of AADHAAR, PAN, DRIVING_LICENCE, VOTER_ID and PASSPORT in that
     * order; BUSINESS_CARD is not compared, and an unmatched id yields NO_TYPE_FOUND.
     */
    @JvmStatic
    fun docTypeFromId(id: Int): DocumentType {

       if (DocumentType.AADHAAR.getCode() == id){
           return DocumentType.AADHAAR
       }
       else if (DocumentType.PAN.getCode() == id){
           return DocumentType.PAN
       }
       else if (DocumentType.DRIVING_LICENCE.getCode() == id){
           return DocumentType.DRIVING_LICENCE
       }
       else if (DocumentType.VOTER_ID.getCode() == id){
           return DocumentType.VOTER_ID
       }
        else if (DocumentType.PASSPORT.getCode() == id){
            return DocumentType.PASSPORT
        }
       else{
           return DocumentType.NO_TYPE_FOUND
       }
   }
    /**
     * True when the string, compiled as a regex, fails to match its own text in full. Example:
     * "PAN" matches itself and gives false, while "[A-Z]{5}" does not match the text "[A-Z]{5}"
     * and gives true. Null gives false.
     */
    fun isValidPattern(str: String?): Boolean {
        if (str != null) {
            return !Regex(str).matches(str)
        }

        return false
    }
    /**
     * A case-sensitive check against a set of phone labels. Short entries such as "M ", "P " and
     * "T " match any line with that capital before a space, "CORP " for one. The length limits in
     * extractPhoneNumbers then have to separate real numbers from other runs.
     */
    fun hasPhoneLabel(businesscard: String): Boolean {
        return businesscard.contains("Mobile", false) ||
                businesscard.contains("Tel.:", false) ||
                businesscard.contains("Tel:", false) ||
                businesscard.contains("Tel ", false) ||
                businesscard.contains("T ", false) ||
                businesscard.contains("M :", false) ||
                businesscard.contains("M:", false) ||
                businesscard.contains("M ", false) ||
                businesscard.contains("Mob.:", false) ||
                businesscard.contains("Mob:", false) ||
                businesscard.contains("Mob=", false) ||
                businesscard.contains("Mob ", false) ||
                businesscard.contains("Ph.:", false) ||
                businesscard.contains("Ph:", false) ||
                businesscard.contains("Ph :", false) ||
                businesscard.contains("P:", false) ||
                businesscard.contains("P ", false) ||
                businesscard.contains("Ph ", false) ||
                businesscard.contains("Cell.:", false) ||
                businesscard.contains("Cell:", false) ||
                businesscard.contains("Cell. :", false)
    }

}
