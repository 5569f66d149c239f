/*
 * Holds OTP screen settings as nullable strings, including lengths, sizes, timers and flag-like
 * values, which readers must parse themselves. No code in the class assigns them, so each stays
 * null unless set reflectively.
 */
package dataon.decimal.Model.Pojo

class OTPScreen {

    var BACKGROUND_IMAGE_URL: String? = null
        private set
    var LOGO_URL: String? = null
        private set

    var SUB_HEADING: String? = null
        private set
    var HEADING: String? = null
        private set

    var SUB_HEADING_FONT_SIZE: String? = null
        private set
    var HEADING_FONT_SIZE: String? = null
        private set
    var OTP_LENGTH: String? = null
        private set

    var SHOW_OTP_SENT_DIALOG: String? = null
        private set

    var RESEND_TIMER: String? = null
        private set
    var RESEND_OTP_BUTTON_CAPTION: String? = null
        private set
    var SHOW_TIMER: String? = null
        private set


    var PHONE_LOCK_PATTERN: String? = null
        private set

}
