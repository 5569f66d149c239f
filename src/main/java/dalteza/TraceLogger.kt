/*
 * Builds delimited trace lines for form, control, task and path events and sends them to
 * DebugLogger. The latest form, control and task lines are kept in fields so logError can prefix
 * an error with that context. logParams writes a form line only when the form ID changes, a
 * control line only when the control ID changes, and a task line on every call. All state is held
 * in this global object and shared by every caller.
 */
package dalteza

import android.content.Context
import dataon.decimal.Model.Pojo.Params

object TraceLogger {
    /**
     * These hold the last logged IDs and drive the change checks in logParams.
     */
    @JvmField
    var prevFormId: String? = null
    @JvmField
    var prevControlId: String? = null
    @JvmField
    var formIdLog: String = ""
    @JvmField
    var controlIdLog: String = ""
    @JvmField
    var taskTypeLog: String = ""

    fun buildFormLog(formId: String?): String {
        // Each builder stores its line in the matching field, except buildPathLog, so path lines
        // never appear in logError output.
        formIdLog = "\n~~FORM_ID-[$formId]" + ";T-[${DateUtils.getCurrentDateDigits()}]" + "~~"
        return formIdLog
    }

    fun buildTaskLog(seq: String?, type: String?): String {
        // For example, seq "3" and type "SET" give "\n@@SEQ-[3];TYPE-[SET];T-[<digits>]@@".
        taskTypeLog = "\n@@SEQ-[$seq]" + ";TYPE-[$type]" + ";T-[${DateUtils.getCurrentDateDigits()}]" + "@@"
        return taskTypeLog
    }

    fun buildControlLog(controlId: String?, agid: String?, etype: String?): String {
        controlIdLog = "\n^^C_ID-[$controlId]" + ";AG_ID-[$agid]" + ";EVE-[$etype]" + ";T-[${DateUtils.getCurrentDateDigits()}]" + "^^"
        return controlIdLog
    }

    fun buildPathLog(path: String?, value: String?): String {
        return "\n##PATH-[$path]" + ";VAL-[$value]" + ";T-[${DateUtils.getCurrentDateDigits()}]" + "##"
    }

    @JvmStatic
    fun logParams(params: Params) {
        val formId = params.currentFormData?.optString("FORM_ID")
        // An empty previous ID also triggers the line. A null form ID, meaning currentFormData is
        // missing, throws NullPointerException before anything is logged.
        if(AppUtils2.isNullOrEmptyValue(prevFormId) || formId != prevFormId) {
            prevFormId = formId ?: throw NullPointerException()
            DebugLogger.log(
                params.activity ?: throw NullPointerException(),
                LogType.OBJECT,
                buildFormLog(formId)
            )
        }
        val controlId = params.currentControlData?.optString("CONTROL_ID")
        if(AppUtils2.isNullOrEmptyValue(prevControlId) || controlId != prevControlId) {
            prevControlId = controlId ?: throw NullPointerException()
            // Event type and action group are written only on control lines, so repeat calls for
            // the same control do not log them again.
            val eventType = params.action?.optString("EVENT_TYPE")
            val agid = params.mActionTaskDefinitionRow?.optString("ACTION_GROUP_ID")
            DebugLogger.log(
                params.activity ?: throw NullPointerException(),
                LogType.OBJECT,
                buildControlLog(controlId, agid, eventType)
            )
        }
        val seq = params.mActionTaskDefinitionRow?.optString("TASK_SEQ")
        val type = params.mActionTaskDefinitionRow?.optString("TASK_TYPE")
        // Runs on every call. A missing task row makes the template print "null" for SEQ and TYPE.
        DebugLogger.log(
            params.activity ?: throw NullPointerException(),
            LogType.OBJECT,
            buildTaskLog(seq, type)
        )
    }

    @JvmStatic
    fun logControl(context: Context, path: String?, value: String?) {
        DebugLogger.log(
            context,
            LogType.OBJECT,
            buildPathLog(path, value)
        )
    }

    @JvmStatic
    fun logError(context: Context, exception: String) {
        // Before any builder has run, the three prefixes are empty strings and only the exception
        // text is logged.
        DebugLogger.log(
            context,
            LogType.ERROR,
            formIdLog +
                    controlIdLog +
                    taskTypeLog +
                    exception
        )
    }
}
