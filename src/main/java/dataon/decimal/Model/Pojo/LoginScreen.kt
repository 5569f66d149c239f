/*
 * Holds login screen settings such as headings, font sizes, image URLs, country code options and
 * user ID validation messages. Every property is a nullable String with a private setter, so
 * callers read each value as text and convert numbers or flags themselves.
 */
package dataon.decimal.Model.Pojo

class LoginScreen{
    var HEADING: String? = null
        private set
    var SUB_HEADING: String? = null
        private set
    var HEADING_FONT_SIZE: String? = null
        private set
    var SUB_HEADING_FONT_SIZE: String? = null
        private set
    var LOGO_URL: String? = null
        private set
    var BACKGROUND_IMAGE_URL: String? = null
        private set
    var RESGISTRATION_SCHEME: String? = null
        private set
    var USERNAME_INPUT_TYPE: String? = null
        private set
    var USER_ID_LABEL: String? = null
        private set
    var USER_ID_MANDATORY_MSG: String? = null
        private set
    var USER_ID_REGEX_MSG: String? = null
        private set
    var COUNTRY_CODE_SERVICE_NAME: String? = null
        private set
    /**
     * This flag is text rather than a Boolean, so callers must compare its string value.
     */
    var COUNTRY_CODE_EDITABLE: String? = null
        private set
    var DEFAULT_COUNTY_CODE: String? = null
        private set
    var DEFAULT_REGEX: String? = null
        private set
    var MAX_LNGTH: String? = null
        private set
    var REGISTER_SIGN_UP_LABEL: String? = null
        private set
    var OTPGENERATE_SERVICE: String? = null
        private set
    var LOGIN_BUTTON_TEXT: String? = null
        private set
}
