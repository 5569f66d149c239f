/*
 * Builds receipt text from form data and hands it to an external print activity through an
 * implicit intent. printReceipt chooses the attribute path, taking COPY_FROM and falling back to
 * the control's ASSOCIATED_ATTRIBUTE_ID. It then has buildPrintText resolve that path through
 * DbMiddleware, appends the current date and time, and wraps title, subtitle and body into a
 * PrinterPacketBuilder packet. printReceiptChecked only forwards its arguments to printReceipt.
 * currTaskSeq is state on the shared object and is overwritten by each print call.
 */
package dalteza

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

object ReceiptPrinter {


    @Throws(Exception::class)
    fun printReceipt(
        activity: Activity,
        currentControlData: JSONObject,
        callback: ((String?) -> Unit)?,
        currentTaskSeq: String,
        presenter: FormViewPresenterImpl,
        mActionTaskDefinitionRow: JSONObject
    ) {

        this.currTaskSeq = currentTaskSeq
        var associatedAttributeID =
            currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")

        var copyFrom=mActionTaskDefinitionRow.optString("COPY_FROM")

        val titleBold=mActionTaskDefinitionRow.optString("TITLE_BOLD")
        val subTitleNormal=mActionTaskDefinitionRow.optString("SUBTITLE_NORMAL")

        if (AppUtils2.isNullOrEmptyValue(copyFrom)) {
            copyFrom = associatedAttributeID;
        }

        var printText = buildPrintText(copyFrom, activity)


        // SimpleDateFormat uses the device's default locale and time zone; the date line is
        // dd-MMM-yy and the time line is HH:mm:ss.
        printText = printText +"\n\nPayment Date: "+  SimpleDateFormat("dd-MMM-yy").format(Date())
        printText = printText +"\n\nPayment Time: "+  SimpleDateFormat("HH:mm:ss").format(Date())
        val packetBuilder = PrinterPacketBuilder(false)

        packetBuilder.clear()
        // When the task row gives a blank title or subtitle, fixed default text is printed
        // instead.
        packetBuilder.addData(6, if (AppUtils2.isNullOrEmptyValue(titleBold)) " Example Credit Union "  else titleBold)
        packetBuilder.addData(5, if (AppUtils2.isNullOrEmptyValue(subTitleNormal)) "\n  For Account Opening  \n\n" else subTitleNormal)

        packetBuilder.addData(1, printText);
        val printPacket = packetBuilder.printText("abc", "", "")
        // The intent is sent only when the packet is non-empty and some activity resolves it;
        // otherwise the call returns quietly. The result comes back under request code 10006.
        if (printPacket != "") {
            val intentMini =
                Intent("in.gov.uidai.rdservice.POSTAUTH")
            intentMini.putExtra("PrinterText", printPacket)
            intentMini.putExtra("currentControlData", currentControlData.toString())
            val pm = activity.packageManager
            if (pm.queryIntentActivities(intentMini, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                activity.startActivityForResult(
                    intentMini,
                    10006
                )
            }
        }
    }

    /**
     * This is lateinit, so reading it before the first print call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currTaskSeq: String

    @Throws(Exception::class)
    fun printReceiptChecked(
        activity: Activity,
        currentControlData: JSONObject,
        callback: ((String?) -> Unit)?,
        currentTaskSeq: String,
        formViewPresenterImpl: FormViewPresenterImpl,
        mActionTaskDefinitionRow: JSONObject
    ) {
        printReceipt(
            activity,
            currentControlData,
            callback,
            currentTaskSeq,
            formViewPresenterImpl,
            mActionTaskDefinitionRow
        )
    }



    public fun buildPrintText(
        associateAttributeID: String,
        activity: Activity
    ): String {
        var printText = ""

        // Blank input returns an empty string without calling DbMiddleware.
        if (AppUtils2.isBlankValue(associateAttributeID)) {
            return printText
        }
        // With "||", each part whose trimmed text starts with "$." is resolved as a JSON path and
        // appended. Any other part is appended as literal text after two newlines. For example,
        // "$.a||Thanks" yields the value at $.a followed by "\n\nThanks".
        if (associateAttributeID.contains("||")) {
            val elementGroups: List<String> =
                associateAttributeID.split("||")
            for (element in elementGroups) {
                if (element.trim().startsWith("$.")) {
                    printText += DbMiddleware.getJsonString(
                        element, "",
                        activity
                    )
                } else {
                    printText += "\n\n$element"
                }
            }
        } else {
            printText = DbMiddleware.getJsonString(
                associateAttributeID,
                "", activity
            )
        }
        return printText
    }


}
