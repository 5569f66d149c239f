/*
 * Defines the event-name constants and two lookup tables that are built once, the first time the
 * object is used. The first table maps an event string to the binder instance that handles it. The
 * second maps a control-type string to the event names that type accepts. A caller can go from a
 * control's type to its event names, and then from each name to its binder.
 */
package dalteza

object ControlEvents {

    // event binder
    const val ONCLICK = "ONCLICK"
    const val ONCLICKV2 = "ONCLICKV2"
    const val ONTEXTCHANGE = "ONTEXTCHANGE"
    const val ONTEXTCHANGEV2 = "ONTEXTCHANGEV2"
    const val ONCOMPLETE = "ONCOMPLETE"
    const val ONFOCUS = "ONFOCUS"
    const val ONITEMSELECTED = "ONITEMSELECTED"
    const val ONCOMPLETION = "ONCOMPLETION"
    const val ONCHECKEDCHANGED = "ONCHECKEDCHANGED"
    const val ONSELECT = "ONSELECT"
    const val ONTEXTREMOVE = "ONTEXTREMOVE"
    const val ON_CHAR_REMOVE = "ONCHARREMOVE"
    const val ONSEEK = "ONSEEK"
    /**
     * These two values are mixed case, unlike the other constants, and neither is put into either
     * map below. Key lookups are case-sensitive.
     */
    const val ON_INITIATE_CALL = "OnIntiateCall"
    const val ON_END_CALL = "OnEndCall"

    const val ON_PAGE_LOAD = "ON_PAGE_LOAD"
    const val ON_PAGE_LOAD_FINISHED = "ON_PAGE_LOAD_FINISHED"
    const val ONDRAW = "ONDRAW"

    /**
     * Values are declared nullable. HashMap.get returns null for any event string that was not put
     * here. ONCOMPLETE is one example: EDITTEXT lists it, but it has no entry in this map.
     */
    val handlersByEvent: HashMap<String, ActionBinder?>
    /**
     * Keys are exact uppercase type strings, so a lookup with "EditText" finds nothing and returns
     * null.
     */
    val eventsByControlType: HashMap<String, ArrayList<String>>

    /**
     * The instances come from each binder's getInstance or getOrCreate. A binder registered under
     * two keys therefore appears twice in the map, as whatever those calls return.
     */
    init {
        handlersByEvent = HashMap()

        // Some binders serve several events: FormControlHandler, ControlEventBinder and
        // OnPageLoad each handle two.
        handlersByEvent[ONCLICK] = ControlEventBinder2.getInstance()
        handlersByEvent[ONCLICKV2] = ControlClickBinder.getOrCreate()
        handlersByEvent[ONTEXTCHANGE] = FormControlHandler.getInstance()
        handlersByEvent[ONTEXTCHANGEV2] = FormControlBinder2.getInstance()
        handlersByEvent[ONFOCUS] = ControlValidator.getOrCreate()
        handlersByEvent[ONITEMSELECTED] = FormControlBinder.getOrCreateInstance()
        handlersByEvent[ONCOMPLETION] = FormControlHandler.getInstance()
        handlersByEvent[ONCHECKEDCHANGED] = ControlEventBinder.getInstance()
        handlersByEvent[ONSELECT] = ControlEventBinder.getInstance()

        handlersByEvent[ONTEXTREMOVE] = ValidationBinder.getInstance()
        handlersByEvent[ON_CHAR_REMOVE] = ControlValidator2.getInstance()

        handlersByEvent[ONSEEK] = SeekBarFormControl.getInstance()
        handlersByEvent[ON_PAGE_LOAD] = OnPageLoad.getInstance()
        handlersByEvent[ON_PAGE_LOAD_FINISHED] = OnPageLoad.getInstance()

        handlersByEvent[ONDRAW] = ValidatedControlHandler.getInstance()

        // event by control
        eventsByControlType = HashMap()

        eventsByControlType["EDITTEXT"] = arrayListOf(
            ONCLICK,
            ONCLICKV2,
            ONCOMPLETE,
            ONTEXTCHANGE,
            ONTEXTCHANGEV2,
            ONFOCUS,
            ONCOMPLETION,
            ONTEXTREMOVE
        )

        // ONSELECT is shared with CHECKBOX, so both control types reach the same
        // ControlEventBinder entry.
        eventsByControlType["SPINNER"] = arrayListOf(
            ONITEMSELECTED,
            ONSELECT,
            ON_CHAR_REMOVE
        )

        eventsByControlType["CHECKBOX"] = arrayListOf(
            ONCHECKEDCHANGED,
            ONSELECT
        )

        eventsByControlType["BUTTON"] = arrayListOf(
            ONCLICK,
            ONCLICKV2
        )

        eventsByControlType["IMAGEVIEW"] = arrayListOf(
            ONCLICK,
            ONCLICKV2,
            ONCOMPLETION
        )

        eventsByControlType["TEXTVIEW"] = arrayListOf(
            ONCLICK,
            ONCLICKV2
        )

        eventsByControlType["SEEKBAR"] = arrayListOf(
            ONSEEK
        )

        // WEBVIEW's two events both resolve to OnPageLoad. The handler gets the same binder for
        // load start and load finish.
        eventsByControlType["WEBVIEW"] = arrayListOf(
            ON_PAGE_LOAD,
            ON_PAGE_LOAD_FINISHED
        )

        eventsByControlType["GMAP"] = arrayListOf(
            ONDRAW
        )
    }
}
