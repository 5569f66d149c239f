/*
 * Turns a scanned code string into a flat JSONObject of identity fields. parseByFormat picks the
 * path by format number: one format is parsed as XML and the others are passed back raw. The XML
 * is converted with org.json's XML.toJSONObject. Its payload is then read either from a
 * PrintLetterBarcodeData element through mapAadhaarJson, or from a QDB/QDA/QPDB element through
 * mapShortKeysJson. Both mappers fill the same output keys from different input keys and add name
 * parts from splitName. mapShortKeysJson also adds a FORMATTED_ADDRESS object built by
 * parseAddress, which splits one address string into PIN, STATE, DISTRICT and up to three lines.
 */
package dalteza

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject
import org.json.XML
import java.util.Locale
import java.util.regex.Pattern

object AadhaarDataParser : JsonKeyLookup{
    /**
     * Element names looked up in the converted XML, with QDB, QDA and QPDB tried in that order by
     * extractPayload.
     */
    const val QDB: String = "QDB"
    const val QDA: String = "QDA"
    const val QPDB: String = "QPDB"
    const val PRINT_LETTER_BAR_CODE_DATA: String = "PrintLetterBarcodeData"

    /**
     * A null or empty code yields an empty object before the format is checked. Format 256 goes to
     * XML parsing, formats 1, 2 and 4 come back unchanged under "VALUE", and any other value,
     * including a null format, yields an "ERROR" entry.
     */
    @JvmStatic
    fun parseByFormat(
        rawCode: String?,
        qrCodeFormat: Int?
    ): JSONObject {
        if (TextUtils.isEmpty(rawCode)) return JSONObject()
        return when (qrCodeFormat) {
            256 -> parseXmlPayload(rawCode)

            2,
            1,
            4 -> JSONObject().put("VALUE", rawCode)

            else -> JSONObject().put("ERROR", "QrCode Not Supported.")
        }
    }

    /**
     * Both XML declaration forms are removed before conversion. A payload such as
     * <PrintLetterBarcodeData uid="1" name="A"> then becomes <PrintLetterBarcodeData uid="1"
     * name="A"/>, so its attributes become keys of a child object.
     */
    private fun parseXmlPayload(rawCode: String?): JSONObject {
        val sanitizedForNode = rawCode
            ?.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "")
            ?.replace("</?xml version=\"1.0\" encoding=\"UTF-8\"?>", "")
            ?.trim()
        // when the payload is not self-closing, every ">" is turned into "/>"
        val qrJsonObject = XML.toJSONObject(
            sanitizedForNode?.takeUnless { it.endsWith("/>") }
                ?.replace(">", "/>") ?: sanitizedForNode
        )
        // Both lookups run, but a PrintLetterBarcodeData match takes priority over a QDB/QDA/QPDB
        // match. When neither is found the result is an empty object.
        val finalJsonObject = optJSONObjectIgnoreCase(qrJsonObject,PRINT_LETTER_BAR_CODE_DATA,true)
        val nestedObject = extractPayload(qrJsonObject)
        return when {
            finalJsonObject != null -> mapAadhaarJson(finalJsonObject)
            nestedObject != null -> mapShortKeysJson(nestedObject)
            else -> JSONObject()
        }
    }

    /**
     * Builds the output from the long attribute names. The guardian comes from "co" and falls back
     * to "gname" when "co" is empty.
     */
    fun mapAadhaarJson(jsonObject: JSONObject): JSONObject {
        var co: String = jsonObject.optString("co", "")
        if (TextUtils.isEmpty(co)) {
            co = jsonObject.optString("gname", "")
        }
        // A dob that converted to a JSONArray contributes only its first entry, and a value of any
        // other type is treated as "".
        val dob: String = if (jsonObject.opt("dob") is JSONArray) {
            jsonObject.optJSONArray("dob").optString(0, "")
        } else if (jsonObject.opt("dob") is String) {
            jsonObject.optString("dob", "")
        } else {
            ""
        }
        return JSONObject().also {
            it.put("AADHAAR_ID" ,jsonObject.optString("uid", ""))
            it.put("AADHAAR_NUMBER", jsonObject.optString("uid", ""))
            it.put(
                "DOB", DobFormatter().format(dob, "dd-MM-yyyy")
            )
            it.put("NAME", jsonObject.optString("name", ""))
            it.put("GENDER", jsonObject.optString("gender", ""))
            it.put(
                "FORMATTED_GENDER", capitalizeFirst(jsonObject.optString("gender", ""))
            )
            it.put("STATE", jsonObject.optString("state", ""))
            it.put("SUB_DIST", jsonObject.optString("subdist", ""))
            it.put("DISTRICT", jsonObject.optString("dist", ""))
            it.put("GUARDIAN", co)
            it.put("ADDRESS", buildFullAddress(jsonObject))
            val addressLines: JSONObject = buildAddressLines(jsonObject)
            // get() cannot fail here, because buildAddressLines always puts all three ADDRESS
            // keys.
            it.put("ADDRESS1", addressLines.get("ADDRESS1"))
            it.put("ADDRESS2", addressLines.get("ADDRESS2"))
            it.put("ADDRESS3", addressLines.get("ADDRESS3"))
            it.put("AGE", DobFormatter(dob).calculateAge())
            it.put("PIN", jsonObject.optString("pc", ""))
            it.put("VTC", jsonObject.optString("vtc", ""))
            it.put("OBJECT", jsonObject)
            it.put("LANDMARK", jsonObject.optString("lm", ""))
            // The name parts are copied last under their own keys (FIRST_NAME, LASTNAME,
            // LAST_NAME, MIDDLE_NAME), so they never replace the fields set above.
            val splitNameObject: JSONObject = splitName(jsonObject.optString("name", ""))
            val keys: Iterator<*> = splitNameObject.keys()
            while (keys.hasNext()) {
                val key: String = keys.next().toString()
                it.put(key, splitNameObject.optString(key))
            }
        }


    }

    /**
     * Same output shape as mapAadhaarJson, read from one-letter keys through the JsonKeyLookup
     * helpers. This mapper has no STATE, PIN or address-line keys of its own; that data sits
     * inside FORMATTED_ADDRESS instead.
     */
    private fun mapShortKeysJson(json: JSONObject): JSONObject {
        return JSONObject().also {
            it.put("NAME",optStringIgnoreCase(json,"n",true))
            it.put("AADHAAR_ID",optStringIgnoreCase(json,"u",true))
            it.put("AADHAAR_NUMBER",optStringIgnoreCase(json,"u",true))
            it.put("GENDER",optStringIgnoreCase(json,"g",true))
            it.put("FORMATTED_GENDER",capitalizeFirst(optStringIgnoreCase(json,"g",true)))
            it.put("DOB", DobFormatter().format(optStringIgnoreCase(json,"d",true),"dd-MM-yyyy"))
            it.put("ADDRESS",optStringIgnoreCase(json,"a",true))
            it.put("FORMATTED_ADDRESS", parseAddress(optStringIgnoreCase(json,"a",true)))
            it.put("AGE",DobFormatter(optStringIgnoreCase(json,"d",true)).calculateAge())
            it.put("MOBILE",optStringIgnoreCase(json,"m",true))
            it.put("PHOTOGRAPH",optStringIgnoreCase(json,"s",true))
            it.put("OBJECT",json)

             splitName(optStringIgnoreCase(json,"n",true)).let {
                 nameObject ->
                 nameObject.keys().forEach { key ->
                     val finalKey = key.toString()
                     val finalValue = nameObject.optString(finalKey)
                     it.put(finalKey, finalValue)
                 }
             }
        }
    }

    /**
     * Joins the non-empty parts with single spaces in the order lm, house, loc, vtc, po, subdist,
     * dist, state, pc. Only loc goes through isBlankValue, so a loc of "null" or "[]" is skipped.
     * Example: house "12", loc "null", vtc "Adyar", pc "600020" gives "12 Adyar 600020".
     */
    private fun buildFullAddress(json: JSONObject): String {
        val house: String = json.optString("house", "")
        val loc: String = json.optString("loc", "")
        val vtc: String = json.optString("vtc", "")
        val po: String = json.optString("po", "")
        val lm: String = json.optString("lm", "")
        val dist: String = json.optString("dist", "")
        val subdist: String = json.optString("subdist", "")
        val state: String = json.optString("state", "")
        val pc: String = json.optString("pc", "")
        var result = if (!TextUtils.isEmpty(lm)) lm else ""
        if (!TextUtils.isEmpty(house)) result = "$result $house".trim()
        if (!isBlankValue(loc)) result = "$result $loc".trim()
        if (!TextUtils.isEmpty(vtc)) result = "$result $vtc".trim()
        if (!TextUtils.isEmpty(po)) result = "$result $po".trim()
        if (!TextUtils.isEmpty(subdist)) result = "$result $subdist".trim()
        if (!TextUtils.isEmpty(dist)) result = "$result $dist".trim()
        if (!TextUtils.isEmpty(state)) result = "$result $state".trim()
        if (!TextUtils.isEmpty(pc)) result = "$result $pc".trim()
        return result
    }

    /**
     * Fills three lines that start as co+house, street+loc and subdist+po, with lm as the last
     * fallback. Empty lines are then shifted upward. Example: co "S/O A", house "5", empty street
     * and loc, subdist "X", po "Y", lm "Z" gives "S/O A 5", "X Y", "Z".
     */
    private fun buildAddressLines(json: JSONObject): JSONObject {
        val co: String = json.optString("co", "")
        val house: String = json.optString("house", "")
        val street: String = json.optString("street", "")
        val loc: String = json.optString("loc", "")
        val po: String = json.optString("po", "")
        val lm: String = json.optString("lm", "")
        val subdist: String = json.optString("subdist", "")
        var address1 = (co + " " + house).trim()
        var address2 = (street + " " + loc).trim()
        var address3 = (subdist + " " + po).trim()
        // With no co or house, each line moves up one step and lm takes the third line.
        if (TextUtils.isEmpty(address1)) {
            address1 = (street + " " + loc).trim()
            address2 = (subdist + " " + po).trim()
            address3 = lm.trim()
        } else {
            if (isBlankValue(address2)) {
                address2 = (subdist + " " + po).trim()
                address3 = lm.trim()
            }
            if (TextUtils.isEmpty(address3)) {
                address3 = lm.trim()
            }
        }
        // These two shifts run after both branches, so a blank slot is filled by the next line and
        // "" ends up at the bottom.
        if (TextUtils.isEmpty(address2)) {
            address2 = address3
            address3 = ""
        }
        if (TextUtils.isEmpty(address1)) {
            address1 = address2
            address2 = address3
            address3 = ""
        }
        val result = JSONObject()
        result.put("ADDRESS1", address1)
        result.put("ADDRESS2", address2)
        result.put("ADDRESS3", address3)
        return result
    }

    /**
     * Treats null, whitespace-only text, "null" in any case, and "[]" or "{}" after trimming as
     * blank.
     */
    private fun isBlankValue(value: CharSequence?): Boolean {
        if (value == null) return true
        val s = value.toString()
        return s.trim()
            .isEmpty() || value == "null" || s.equals(
            "null",
            ignoreCase = true
        ) || s.trim() == "[]" || s.trim() == "{}"
    }

    /**
     * The first of QDB, QDA, QPDB present in the object decides which element is read, and null is
     * returned when none is present.
     */
    fun extractPayload(jsonObject: JSONObject): JSONObject? {
        return when {
            hasKey(jsonObject,QDB,true) -> optJSONObjectIgnoreCase(jsonObject,QDB, true)
            hasKey(jsonObject,QDA,true) -> optJSONObjectIgnoreCase(jsonObject,QDA, true)
            hasKey(jsonObject,QPDB,true) -> optJSONObjectIgnoreCase(jsonObject,QPDB, true)
            else -> null
        }
    }

    /**
     * Splits on single spaces. An empty name gives FIRST_NAME "". For three or more words, e.g.
     * "Ravi Kumar Sharma": FIRST_NAME is "Ravi", LASTNAME and LAST_NAME are both " Sharma", and
     * MIDDLE_NAME is " Kumar", each taken from the first or last space and so keeping its leading
     * space.
     */
    private fun splitName(name: String): JSONObject {
        val nameArr =
            name.split(" ")
        var endIndex: Int
        val jsonObject = JSONObject()
        if (nameArr.size == 1) {
            // only name. store in first name
            jsonObject.put("FIRST_NAME", name)
        } else if (nameArr.size == 2) {
            // first and last field.
            jsonObject.put("FIRST_NAME", nameArr[0])
            jsonObject.put("LASTNAME", nameArr[1])
        } else if (nameArr.size > 2) {
            // splitting in 3 parts
            endIndex = name.indexOf(" ")
            jsonObject.put("FIRST_NAME", name.substring(0, endIndex))
            endIndex = name.lastIndexOf(" ")

            jsonObject.put("LASTNAME", name.substring(endIndex))
            endIndex = name.lastIndexOf(" ")
            jsonObject.put(
                "LAST_NAME",
                name.substring(endIndex)
            )
            endIndex = name.indexOf(" ")
            val secondIndex = name.lastIndexOf(" ")
            jsonObject.put(
                "MIDDLE_NAME",
                name.substring(endIndex, secondIndex)
            )
        }
        return jsonObject
    }


    /**
     * An address with more than three commas, such as "a, b, c, d, TN 600001", is split by commas;
     * anything else is split by spaces from the end.
     */
    fun parseAddress(address: String): JSONObject {
        val splitAddress = address
        val resultAddress = JSONObject()

        val c =
            splitAddress.count { it == ',' }

        if (c > 3) {
            applyStrategy(splitAddress, COMMA_STRATEGY, resultAddress)

        } else {
            applyStrategy(splitAddress, DEFAULT_STRATEGY, resultAddress)
        }
        return resultAddress
    }

    /**
     * Writes its results into aadhaarAddress. Both strategies can return early, so PIN, STATE,
     * DISTRICT or some ADDRESS keys may be missing from the result.
     */
    private fun applyStrategy(
        address: String,
        strategy: String,
        aadhaarAddress: JSONObject
    ){
        var index: Int
        when (strategy) {
            COMMA_STRATEGY -> {
                val splitAddress: List<String> =
                    address.split(",").filter { it != "," || it != " " }
                // With more than three commas there are at least five pieces, so the index - 1 and
                // index - 2 lookups below stay in range.
                index = splitAddress.size - 1
                // The last piece holds state and pin, split on "-" if present, otherwise on a
                // space: the pin is the last part, the state the parts before it. Example:
                // "Tamil Nadu 600001" gives STATE "Tamil Nadu", PIN "600001". The pin is kept
                // only if it is exactly six digits, otherwise it is stored as "".
                val containsPinDash = splitAddress[index].trim().contains("-")
                val containsSpace = splitAddress[index].trim().contains(" ")
                if (containsSpace || containsPinDash) {
                    val stateAndPin =
                        splitAddress[index].trim()
                            .split(if (containsPinDash) "-" else " ")
                    var pin = stateAndPin.last().trim()
                    val state = stateAndPin.dropLast(1).joinToString(if (containsPinDash) "-" else " ").trim()
                    pin = if (pin.length == 6 && TextUtils.isDigitsOnly(pin)) pin else ""
                    aadhaarAddress.put("PIN", pin)
                    aadhaarAddress.put("STATE", state)
                    index -= 1
                } else {
                    // When the last piece has no space or dash, it is read as the whole pin and
                    // the piece before it as the state, so two pieces are used up.
                    val pin = splitAddress[index].trim()
                    val state = splitAddress[index - 1].trim()
                    aadhaarAddress.put(
                        "PIN",
                        if (pin.length == 6 && TextUtils.isDigitsOnly(pin)) pin
                        else ""
                        )
                    aadhaarAddress.put("STATE", state)
                    index -= 2
                }
                // The district is the piece just before the state/pin pieces. The pieces before
                // the district are joined again by List.toString, which puts ", " between them,
                // and the brackets are then stripped.
                val district = splitAddress[index].trim()
                val addressLinesString = splitAddress
                .subList(0, index)
                .toString()
                .replace("[", "")
                .replace("]", "")
                aadhaarAddress.put("DISTRICT", district)
                val addressField = arrayOf<String>("ADDRESS1", "ADDRESS2", "ADDRESS3")
                var currentAddressLine = addressLinesString
                var currentAddressField: String
                var i = 0
                // break the remaining text into lines at the first space from position 30
                while (i < 3) {
                    currentAddressField = addressField[i]
                    if (currentAddressLine.length < 31) {
                        aadhaarAddress.put(
                            currentAddressField,
                            trimCommas(currentAddressLine)
                        )
                        return
                    }
                    // If position 30 is not a space, the cut moves forward to the next space. For
                    // example, a 40-character line whose first space after 30 is at 33 gives a
                    // 33-character first line, and the next line starts at that space, which
                    // trimCommas then removes.
                    if (currentAddressLine[30] != ' ') {
                        val rest = currentAddressLine.substring(30)
                        val restStringFirstSpace = rest.indexOf(" ") + 30
                        aadhaarAddress.put(
                            currentAddressField,
                            trimCommas(currentAddressLine.subSequence(0, restStringFirstSpace))
                        )
                        currentAddressLine =
                            currentAddressLine.substring(restStringFirstSpace)
                    } else {
                        aadhaarAddress.put(currentAddressField, trimCommas(currentAddressLine.substring(0, 30)))
                        currentAddressLine = currentAddressLine.substring(30)
                    }

                    i++
                }
            }

            // Reads from the end: pin, then one word of state, then one word of district, and the
            // rest becomes address lines. Example: "12 Gandhi Street Madurai TamilNadu 625001"
            // gives PIN "625001", STATE "TamilNadu", DISTRICT "Madurai" and ADDRESS1 "12 Gandhi
            // Street". Text with no space leaves the object empty.
            DEFAULT_STRATEGY -> {
                // the last words hold the pin code, the state and the district
                var localAddress = address.trim()
                index = localAddress.lastIndexOf(" ")
                if (index == -1) return
                // Matches a run of exactly six digits that has no digit on either side, searched
                // only in the last word together with its leading space.
                var result = "(?<!\\d)\\d{6}(?!\\d)"
                val compiler = Pattern.compile(result)
                val matcher = compiler.matcher(localAddress.subSequence(index, localAddress.length))
                if (matcher.find()) {
                    val gdp = matcher.group()
                    aadhaarAddress.put("PIN", gdp)
                    // The cut moves to the start of the matched pin. Without a match the cut stays
                    // at the last space, so the last word is dropped and STATE comes from the word
                    // before it.
                    index += matcher.start()
                }
                localAddress = localAddress.subSequence(0, index).toString().trim()
                index = localAddress.lastIndexOf(" ")
                if (index == -1) return
                result = localAddress.substring(index, localAddress.length)
                // Dashes are removed from the single-word state and district, e.g. "Tamil-Nadu"
                // becomes "TamilNadu".
                aadhaarAddress.put("STATE", result.trim().replace("-", ""))
                localAddress = localAddress.subSequence(0, index).toString().trim()
                index = localAddress.lastIndexOf(" ")
                if (index == -1) return
                result = localAddress.substring(index, localAddress.length)
                aadhaarAddress.put(
                    "DISTRICT",
                    result.trim().replace("-", "")
                )
                localAddress = localAddress.subSequence(0, index).toString().trim()


                val addressField = arrayOf<String>("ADDRESS1", "ADDRESS2", "ADDRESS3")
                var currentAddressLine = localAddress
                var currentAddressField: String
                var i = 0
                // Unlike the comma strategy, lines are not trimmed here, and the loop stops when
                // the rest is short or has no space after position 30; that whole rest becomes the
                // current line.
                while (i < 3) {
                    currentAddressField = addressField[i]
                    if (currentAddressLine.length < 31 || currentAddressLine.substring(
                            30,
                            currentAddressLine.length
                        )
                            .indexOf(" ") == -1
                    ) {
                        aadhaarAddress.put(currentAddressField, currentAddressLine)
                        break
                    }
                    if (currentAddressLine[30] != ' ') {
                        val rest = currentAddressLine.substring(30)
                        val restStringFirstSpace = 30 + rest.indexOf(" ")
                        aadhaarAddress.put(
                            currentAddressField,
                            currentAddressLine.subSequence(0, restStringFirstSpace).toString()
                        )
                        currentAddressLine =
                            currentAddressLine.substring(restStringFirstSpace)
                    } else {
                        aadhaarAddress.put(currentAddressField, currentAddressLine.substring(0, 30))
                        currentAddressLine = currentAddressLine.substring(30)
                    }
                    i++
                }
            }
        }
    }

    /**
     * Returns only the first character, in upper case under the default locale. For example,
     * "male" gives "M", and an empty value is returned as it is.
     */
    private fun capitalizeFirst(value: String): String {
        var finalValue = value
        if (value.isNotEmpty()) finalValue = value[0].toString().uppercase(Locale.getDefault())
        return finalValue
    }

    /**
     * Values under three characters are returned untrimmed. Longer ones are trimmed, then lose at
     * most one leading and one trailing comma, so " ab," becomes "ab".
     */
    fun trimCommas(value: CharSequence): String {
        if (value.length < 3) return value.toString()
        val newValue = value.toString().trim()
        return newValue.removePrefix(",").removeSuffix(",")
    }

    /**
     * Strategy names are matched by applyStrategy's when; any other string makes it do nothing.
     */
    const val COMMA_STRATEGY:String = "COMMA_STRATEGY"
    const val DEFAULT_STRATEGY:String = "DEFAULT_STRATEGY"
}
