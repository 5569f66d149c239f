/*
 * Holds relogin screen settings as read-only nullable strings. Nothing in the class assigns them,
 * so each stays null unless set reflectively.
 */
package dataon.decimal.Model.Pojo

class ReloginScreen {

    var BACKGROUND_IMAGE_URL: String? = null
        private set
    var LOGO_URL: String? = null
        private set

    var SCREEN_LOCK_RELOGIN_BUTTON_CAPTION: String? = null
        private set
    var OTPGENERATE_SERVICE: String? = null
        private set
    var OTP_RELOGIN_BUTON_CAPTION: String? = null
        private set


    var SUB_HEADING: String? = null
        private set
    var HEADING: String? = null
        private set
    var USER_CHANGE_LABEL: String? = null
        private set


    /**
     * Font sizes are stored as text, so callers must parse them before use.
     */
    var SUB_HEADING_FONT_SIZE: String? = null
        private set
    var HEADING_FONT_SIZE: String? = null
        private set

}
