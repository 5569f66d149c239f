/*
 * Turns tagged log messages into formatted text blocks, gathers them in one shared StringBuilder,
 * and hands chunks to DbMiddleware.saveDebugLog on a background HandlerThread. Callers go through
 * log, which picks a logX method by tag; that method formats the text and calls appendLog, which
 * posts the buffer once it reaches flushThreshold characters. A FORM entry opens a new session:
 * text already buffered is posted under previousFormId, then a reset entry is posted for the
 * current formId. The buffer, both form ids and the worker handler are object-wide state shared by
 * every caller.
 */
package dalteza

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import dataon.decimal.CopApplication
import dataon.decimal.dataBase.DbMiddleware

object LogBuffer {

    /**
     * Started on the first post from postLogs or postSessionLogs; a HandlerThread can be started
     * only once, so both guard the start with the null check on workerHandler.
     */
    val workerThread = HandlerThread("HandlerThread")
    /**
     * Null until the worker thread is started; once set, every saveDebugLog call is queued on that
     * thread's looper in posting order.
     */
    private var workerHandler: Handler? = null

    /**
     * Measured in characters of formLogs and checked after each append, so one post can run past
     * it: with 1000, a buffer at 990 plus a 40-character message posts 1030 characters at once.
     */
    var flushThreshold = 1_000
    /**
     * Formatted text not yet handed to the worker thread; cleared after each post.
     */
    private val formLogs = StringBuilder()

    /**
     * Stays empty until formId has been assigned at least twice, since the first assignment copies
     * the initial empty id.
     */
    private var previousFormId = ""

    // setting a new form id remembers the current one as the previous id
    @Volatile
    var formId: String = ""
        @Synchronized get
        set(value) {
            // For example, assigning "B" while formId is "A" leaves previousFormId "A", which
            // appendLog uses to file the older buffer.
            previousFormId = formId
            field = value
        }

    /**
     * Each tag picks a formatter in log; BR_RULE and BR_RULE_QUERY share one, and OTHER is
     * dropped.
     */
    enum class LogTag {
        FORM,
        ACTION,
        HEADER,
        TASK,
        TASK_SEQ,
        BR_RULE,
        BR_RULE_QUERY,
        RULE_WITH_COUNT,
        RULE_WITH_CALCULATE,
        RULE_WITH_SUBSTR,
        RULE_WITH_CONCAT,
        RULE_WITH_DATE_FORMAT,
        RULE_WITH_FILTER,
        RULE_WITH_VALUE,
        EVALUATE,
        FINAL_RULE,
        TASK_EXECUTED,
        OTHER
    }

    /**
     * Always passes the current formId, whatever form the message came from; only FORM sets
     * resetFlushLogs.
     */
    fun log(tag: LogTag, context: Context, logs: String) {
        when (tag) {
            // FORM messages are stored without a formatter and start a new session in appendLog.
            LogTag.FORM -> appendLog(TAG = tag.name, message = logs, context = context, formId = formId, true)
            LogTag.ACTION -> logAction(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.HEADER -> logCaption(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.TASK -> logTask(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.TASK_SEQ -> logTaskSeq(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.BR_RULE -> logBrRule(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.BR_RULE_QUERY -> logBrRule(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.RULE_WITH_VALUE -> logRuleValue(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.RULE_WITH_COUNT -> logRuleCount(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.RULE_WITH_CALCULATE -> logRuleCalculate(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.RULE_WITH_SUBSTR -> logRuleSubstr(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.RULE_WITH_CONCAT -> logRuleConcat(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.RULE_WITH_DATE_FORMAT -> logRuleDateFormat(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.RULE_WITH_FILTER -> logRuleFilter(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.EVALUATE -> logRuleExpression(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.FINAL_RULE -> logRuleResult(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.TASK_EXECUTED -> logTaskExecuted(TAG = tag.name, message = logs, context = context, formId = formId)
            LogTag.OTHER -> {}
        }
    }

    /**
     * Each logX method pairs one formatter with appendLog and never resets the session, so its
     * formId argument is used only if this append pushes the buffer past flushThreshold.
     */
    fun logAction(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatAction(message), context, formId)
    }

    fun logBrRule(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatBrRule(message), context, formId)
    }
    
    fun logRuleCalculate(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleCalculate(message), context, formId)
    }

    fun logRuleConcat(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleConcat(message), context, formId)
    }

    fun logRuleCount(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleCount(message), context, formId)
    }

    fun logRuleDateFormat(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleDateFormat(message), context, formId)
    }

    fun logRuleFilter(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleFilter(message), context, formId)
    }

    fun logRuleSubstr(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleSubstr(message), context, formId)
    }

    fun logRuleValue(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleValue(message), context, formId)
    }

    fun logTask(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatTask(message), context, formId)
    }

    fun logTaskSeq(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatTaskSeq(message), context, formId)
    }

    fun logRuleExpression(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleExpression(message), context, formId)
    }
    
    fun logRuleResult(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatRuleResult(message), context, formId)
    }
    
    fun logCaption(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatCaption(message), context, formId)
    }

    fun logTaskExecuted(TAG: String, message: String, context: Context, formId: String) {
        appendLog(TAG, formatTaskExecuted(message), context, formId)
    }

    /**
     * Every formatter ends its lines with appendLine, so appended blocks never run together;
     * action, BR rule and task blocks open with a divider line, and rule details are indented
     * bullets.
     */
    private fun formatAction(message: String): String {
        return buildString {
            appendLine("----------------------")
            appendLine("=> ACTION: $message")
        }
    }

    private fun formatBrRule(message: String): String {
        return buildString {
            appendLine("----------------------")
            appendLine("=> BRRULE $message")
        }
    }
    
    private fun formatRuleCalculate(message: String): String {
        return buildString {
            appendLine("    • RULE_CALCULATE: $message")
        }
    }
    
    private fun formatRuleConcat(message: String): String {
        return buildString {
            appendLine("    • RULE_CONCAT: $message")
        }
    }

    private fun formatRuleCount(message: String): String {
        return buildString {
            appendLine("    • RULE_COUNT: $message")
        }
    }

    private fun formatRuleDateFormat(message: String): String {
        return buildString {
            appendLine("    • RULE_DATE_FORMAT: $message")
        }
    }

    private fun formatRuleFilter(message: String): String {
        return buildString {
            appendLine("    • RULE_FILTER: $message")
        }
    }

    private fun formatRuleSubstr(message: String): String {
        return buildString {
            appendLine("    • RULE_SUBSTR: $message")
        }
    }

    private fun formatRuleValue(message: String): String {
        return buildString {
            appendLine("    • RULE_VALUE: $message")
        }
    }
    
    /**
     * The second appendLine adds a blank line after each rule result; caption, sequence and
     * executed-task blocks do the same.
     */
    private fun formatRuleResult(message: String): String {
        return buildString {
            appendLine("    • RULE_RESULT: $message")
            appendLine()
        }
    }
    
    private fun formatCaption(message: String): String {
        return buildString {
            appendLine("=> CAPTION/CONTROL_ID: $message")
            appendLine()
        }
    }

    private fun formatRuleExpression(message: String): String {
        return buildString {
            appendLine("    • RULE_EXPRESSION: $message")
        }
    }
    
    private fun formatTaskSeq(message: String): String {
        return buildString {
            appendLine("• SEQ: $message")
            appendLine()
        }
    }

    private fun formatTask(message: String): String {
        return buildString {
            appendLine("----------------------")
            appendLine("=> TASK: $message")
        }
    }

    private fun formatTaskExecuted(message: String): String {
        return buildString {
            appendLine("• TASK_EXECUTED: $message")
            appendLine()
        }
    }

    /**
     * Posts the buffer under the current formId and clears it.
     */
    fun flushFormLogs() {
        // Posts under the current formId using the application instance as context; an empty
        // buffer posts nothing.
        if (formLogs.isNotEmpty()) {
            postLogs(CopApplication.getInstance(), formLogs.toString(), formId)
            // The posted text is the String built by toString above, so clearing the builder does
            // not change what the worker thread saves.
            formLogs.setLength(0) // reset
        }
    }


    fun appendLog(TAG: String, message: String, context: Context, formId: String, resetFlushLogs: Boolean = false) {

        onLogLine(TAG, message)

        // If something already exists in wrapper, flush before saving formprocess start log
        if (formLogs.toString() != "" && resetFlushLogs) {
            // Buffered text belongs to the form that was active before formId last changed, so it
            // is filed under previousFormId rather than the formId argument.
            flushToDatabase(context, previousFormId, formLogs.toString())
            formLogs.setLength(0) // reset wrapper
        }

        // Queued after the post above on the same Handler, so the older buffer is saved before the
        // reset entry for the new formId.
        if (resetFlushLogs) {
            postSessionLogs(context, formId)
        }

        // The FORM message itself goes in after the reset, becoming the first text of the new
        // session's buffer.
        formLogs.append(message)

        // The whole buffer goes under this call's formId even if earlier parts were appended with
        // another id.
        if (formLogs.length >= flushThreshold) {
            postLogs(context, formLogs.toString(), formId)
            formLogs.setLength(0) // reset
        }

    }

    /**
     * Only reorders arguments for postLogs: text first, then form id.
     */
    private fun flushToDatabase(context: Context, currentFormId: String, sbLogs: String) {
        postLogs(context, sbLogs, currentFormId)
    }

    /**
     * The message parameter is saved as the form id, with an empty body and isResetSubLevel
     * set to true.
     */
    fun postSessionLogs(context: Context, message: String){
        // Lazy start shared with postLogs: whichever runs first starts workerThread and binds the
        // handler to its looper.
        if (workerHandler == null) {
            workerThread.start()
            workerHandler = Handler(workerThread.looper)
        }
        // saveDebugLog runs on the worker thread, holding the given context until the queued task
        // runs.
        workerHandler!!.post {
            DbMiddleware.saveDebugLog(
                context = context,
                formId = message,
                data = "",
                isResetSubLevel = true
            )
        }
    }

    fun postLogs(context: Context, message: String, formId: String){
        if (workerHandler == null) {
            workerThread.start()
            workerHandler = Handler(workerThread.looper)
        }
        // Same worker queue as the session entries, but saved with isResetSubLevel false and the
        // buffered text as data.
        workerHandler!!.post {
            DbMiddleware.saveDebugLog(
                context = context,
                formId = formId,
                data = message,
                isResetSubLevel = false
            )
        }
    }

    /**
     * Empty body; appendLog calls it for every message, including FORM ones, before any buffering.
     */
    private fun onLogLine(tag: String, message: String) {}

}
