/*
 * Holds pre-splash screen settings. Every value is nullable and has a private setter that the
 * class never uses, so each stays null unless set reflectively.
 */
package dataon.decimal.Model.Pojo

class PreSplashScreen {

    var DEFAULT_BG_COLOR: String? = null
        private set
    var DEFAULT_LOGO_URL: String? = null
        private set
    var SHOW_PROCEED_BUTTON: String? = null
        private set
    var PROCEED_BUTTON_TEXT_COLOR: String? = null
        private set
    var PROCEED_BUTTON_BG_COLOR: String? = null
        private set
    var PROCEED_BUTTON_LABEL: String? = null
        private set
    var POST_SPLASH_VISIBILITY_RULE_ID: String? = null
        private set
    var CAROUSEL_SHOW_TYPE: String? = null
        private set
    var CAROUSEL_FRQ: String? = null
        private set
    /**
     * This is the only list-valued setting, and it may be null rather than empty.
     */
    var DEFAULT_BACKGROUND_IMAGE_URL: ArrayList<String>? = null
        private set

}
