package dalteza

import dalteza.AppUtils2.isNullOrEmptyValue
import android.database.DatabaseUtils
import android.view.View
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException

class ActionTaskHandler2 : JsonAccessor {

    // Removes the image records listed under COPY_TO and resets the COPY_TO / COPY_FROM paths
    fun deleteCopiedImages(param: Params) {

        // Recurring runs leave the copied images and both paths untouched.
        if (param.isRecuring) {
            return
        }

        val copy_to_key = param.mActionTaskDefinitionRow?.optString("COPY_TO")
        val copyFromKey = param.mActionTaskDefinitionRow?.optString("COPY_FROM")


        // optString never returns null on a row, so this only skips when mActionTaskDefinitionRow
        // itself is null.
        if (copy_to_key != null) {
            val emptyArray = JSONArray().toString()
            val imageJson = DbMiddleware.getJsonString(copy_to_key, emptyArray, param.activity!!)
            // Only a value that reads as a JSON array is cleaned up. Anything else deletes nothing
            // and leaves both paths as they are.
            if (imageJson.startsWith("[")) {
                val imageNames = try {
                    toSqlInList(imageJson)
                } catch (e: JSONException) {
                    // A malformed array stops here, before the delete, so the stored paths still
                    // point at the copies.
                    return
                }
                val query =
                    "delete from tb_image_data_obj where IMAGE_NAME IN($imageNames)"
                LovRegistry.getInstance(param.activity!!)?.setFlag(query, true)
                // The list was read before this reset. Clearing COPY_TO first would lose the names
                // to delete.
                DbMiddleware.updateObjectPathString(copy_to_key, "[]", true, param.activity!!)
                DbMiddleware.updateObjectPathString(copyFromKey, "0", false, param.activity!!)
            }

        }

    }

    /**
     * Builds the body of a SQL IN list. Each name is quoted and escaped, and the names are joined
     * by commas, so ["a","b'c"] becomes 'a','b''c'. Text that is not a JSON array throws
     * JSONException.
     */
    private fun toSqlInList(imageJson: String): String {
        val names = JSONArray(imageJson)
        return (0 until names.length()).joinToString(",") {
            DatabaseUtils.sqlEscapeString(names.optString(it))
        }
    }

    fun populateControls(
        params: Params,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {
        val mActionTaskDefinitionRow = params.mActionTaskDefinitionRow
        if (mActionTaskDefinitionRow != null && !params.isRecuring) {
            // A missing CONTROL_GROUP_ID reads as 0, which falls through to updating the single
            // CONTROL_ID with an empty value.
            if (mActionTaskDefinitionRow.optInt("CONTROL_GROUP_ID") != 0) {
                FormValidator.validateGroup(
                    params.activity!!,
                    params.formLayout!!,
                    params.mParentLayoutHashMap,
                    params.autoCompleteTextViewData,
                    mActionTaskDefinitionRow.optInt("CONTROL_GROUP_ID"),
                    formViewPresenterImpl
                )

            } else {
                FormValidator.updateControl(
                    params,
                    mActionTaskDefinitionRow.optInt("CONTROL_ID"),
                    "",
                    formViewPresenterImpl
                )

            }
        }
    }

    fun addCalendarEvent(
        params: Params, formViewPresenterImpl: FormViewPresenterImpl
    ): Boolean {

        if (formViewPresenterImpl.hasCalendarPermissions(params.activity!!)) {
            val formatter = SimpleDateFormat("hh:mm:ss a")
            if (params.mActionTaskDefinitionRow != null) {
                formViewPresenterImpl.refresh()
                val eventTitle = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_TITLE")
                val eventDescription = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "ADD_INFO")
                val eventLocation = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_PLACE")
                val startDate = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_START_DATE")
                val eventIdPath = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_ID_PATH")
                val eventStartHour = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_START_TIME")
                val eventEndHour = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_END_TIME")
                val eventOrganizerMail = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_ORGANIZER_MAIL")
                val eventAttendeeMail = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_ATTENDEE_MAIL")
                val eventAddOrganizer = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_ADD_ORGANIZER")
                val newEventTitle = Utils.evaluateExpression(eventTitle, formViewPresenterImpl.selectedValues, params.activity!!)
                val newStartDate = Utils.evaluateExpression(startDate, formViewPresenterImpl.selectedValues, params.activity!!)
                var formatter1: SimpleDateFormat?
                val evaluatedEventStartHour = Utils.evaluateExpression(eventStartHour, formViewPresenterImpl.selectedValues, params.activity!!)
                val evaluatedEventEndHour = Utils.evaluateExpression(eventEndHour, formViewPresenterImpl.selectedValues, params.activity!!)

                val evaluatedEventOrganizerMail = Utils.evaluateExpression(eventOrganizerMail, formViewPresenterImpl.selectedValues, params.activity!!)
                val evaluatedEventAttendeeMail = Utils.evaluateExpression(eventAttendeeMail, formViewPresenterImpl.selectedValues, params.activity!!)


                // The pattern depends on whether both evaluated times are empty. It is "hh:mm a"
                // when both are empty, otherwise "hh:mm".
                formatter1 = if (isNullOrEmptyValue(evaluatedEventStartHour) && isNullOrEmptyValue(evaluatedEventEndHour)) {
                    SimpleDateFormat("hh:mm a")
                } else {
                    SimpleDateFormat("hh:mm")
                }
                val eventStartHr = formatTime(evaluatedEventStartHour, formatter1, formatter, "s")
                val eventEndHr = formatTime(evaluatedEventEndHour, formatter1, formatter, "e")


                // The indexing below expects text like "09:30:00 PM". Splitting on the space gives
                // the time and the marker, and splitting on ':' gives hour, minute and second.
                val startHr = eventStartHr!!.split(" ")
                val startArr = startHr[0].split(":")
                var endTime: List<String>? = null
                var eH: List<String>? = null
                if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                    endTime = eventEndHr!!.split(" ")
                    eH = endTime[0].split(":")
                }


                val dateArr = splitDate(newStartDate)

                val startDateObj = Calendar.getInstance()
                // splitDate is indexed as year, month, day. Calendar months are zero-based, so
                // month 3 is stored as 2.
                startDateObj[dateArr!![0].toInt(), dateArr[1].toInt() - 1, dateArr[2].toInt()]
                val endDateObj = Calendar.getInstance()
                endDateObj[dateArr[0].toInt(), dateArr[1].toInt() - 1, dateArr[2].toInt()]
                val sh = startHr[1]
                var eh: String? = ""
                if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                    eh = endTime!![1]
                }

                // HOUR is set here only as a first value. HOUR_OF_DAY below replaces it from the
                // AM/PM marker.
                startDateObj[Calendar.HOUR] = Integer.valueOf(startArr[0])
                startDateObj[Calendar.MINUTE] = Integer.valueOf(startArr[1])
                startDateObj[Calendar.SECOND] = Integer.valueOf(startArr[2])
                if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                    endDateObj[Calendar.HOUR] = Integer.valueOf(eH!![0])
                    endDateObj[Calendar.MINUTE] = Integer.valueOf(eH[1])
                    endDateObj[Calendar.SECOND] = Integer.valueOf(eH[2])
                }

                // Convert the 12-hour values with their AM/PM marker to HOUR_OF_DAY
                try {
                    // 12 AM maps to 0, 12 PM stays 12, and other PM hours add 12, so "09 PM"
                    // becomes 21.
                    if (sh == "AM") {
                        if (!(startArr[0] == "12")) {
                            startDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(startArr[0])
                        } else {
                            startDateObj[Calendar.HOUR_OF_DAY] = 0
                        }
                    } else {
                        if (startArr[0] == "12") {
                            startDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(startArr[0])
                        } else {
                            startDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(startArr[0]) + 12
                        }
                    }
                    if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                        if (eh == "AM") {
                            if (!(eH!![0] == "12")) {
                                endDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(eH[0])
                            } else {
                                endDateObj[Calendar.HOUR_OF_DAY] = 0
                            }
                        } else {
                            if (eH!![0] == "12") {
                                endDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(eH[0])
                            } else {
                                endDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(eH[0]) + 12

                            }

                        }
                    }

                } catch (e: ParseException) {
                    e.printStackTrace()
                    AppUtils.hideProgress()
                    return false
                }

                try {
                    // Without an end time, 0 is passed in place of the end millis.
                    val eventId: Long = if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                        Utils.addCalendarEvent(
                            params.activity!!,
                            newEventTitle, eventDescription, eventLocation, 1, startDateObj.timeInMillis, true, true,
                            endDateObj.timeInMillis, evaluatedEventOrganizerMail!!, evaluatedEventAttendeeMail!!,
                            eventAddOrganizer
                        )
                    } else {
                        Utils.addCalendarEvent(
                            params.activity!!,
                            newEventTitle, eventDescription, eventLocation, 1, startDateObj.timeInMillis, true, true,
                            0, evaluatedEventOrganizerMail!!, evaluatedEventAttendeeMail!!,
                            eventAddOrganizer
                        )
                    }
                    // The id returned for the new event is stored at EVENT_ID_PATH.
                    DbMiddleware.updateObjectPath(eventIdPath, eventId, false, params.activity!!)
                } catch (e: Exception) {
                    // A failure while adding or storing the event only hides the progress. The
                    // method still returns true.
                    AppUtils.hideProgress()
                }

            }
            // Returns true whenever calendar permission is held, even if there was no definition
            // row and nothing was added.
            return true
        } else {
            // Without permission, nothing is added. Permission is requested and false is returned.
            formViewPresenterImpl.requestPermissionsCompat(
                params.activity!!,
                formViewPresenterImpl.calendarPermissions,
                12316
            )
        }

        return false
    }

    fun openLinkedObject(params: Params) {
        val objectType = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
        val controlId = params.mActionTaskDefinitionRow!!.optString("CONTROL_ID")
        val controlDatum = params.controlData[controlId]?.get(0)
        CopManager.objectType = objectType
        // The active key comes from ActivityLogger before saveObject runs, so it reflects the state
        // before this object is pushed.
        CopManager.activeKey = ActivityLogger.getObjectId(CopManager.objectType)
        ActivityLogger.saveObject(objectType, controlDatum.toString(), "", params.activity!!)
        CopManager.currentActiveHolderPosition = 1
    }


    fun bindControlView(
        params: Params, formViewPresenterImpl: FormViewPresenterImpl
    ) {
        // A missing CONTROL_ID reads as 0 and goes straight to the first tooltip.
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")

        if (controlId != 0) {
            try {
                val formObject =
                    (formViewPresenterImpl.widgetMap[controlId.toString()] as FormViewWidgetI).currentData
                val v = formViewPresenterImpl.formLayout.findViewById<View>( controlId )
                formViewPresenterImpl.attachToView(v,formObject)
            } catch (e: Exception) {
                formViewPresenterImpl.showFirstTooltip()
            }

        } else {
            formViewPresenterImpl.showFirstTooltip()
        }
    }

    fun showRetryDialog(params: Params) {
        // The dialog's action runs checkLogoutStatus with the same params.
        NotifyUtils.showDialog(params.activity!!, CopManager.getMessage("LOG101", params.activity!!), {
            checkLogoutStatus(
                params
            )
        }, false)

    }

    fun openReferenceSource(params: Params) {
        if (params.mActionTaskDefinitionRow != null) {
            // Form sources use REF_KEY_1 as the number itself. Other sources read it as a JSON
            // path only when it contains "$.", with "" as the default.
            val isForm = params.mActionTaskDefinitionRow!!.optString("ACTION_SOURCE") == "F"
            var number: String? =""

            if (isForm) {
                number = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
            } else {
                val refKey = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
                if (refKey.contains("$.")) {
                    val objectType = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
                    number = DbMiddleware.getJsonString(objectType, "", params.activity!!)
                } else if (refKey.contains("$$.")) {

                }

            }

            // The number stays "" when REF_KEY_1 contains no "$.".
            sendSms(params.activity, number)
        }
    }
}
