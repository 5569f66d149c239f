/*
 * Groups the configuration for each screen with a MSG_MASTER list. The private setters make every
 * property read-only outside the class, so values can only be set from inside it or by reflection.
 */
package dataon.decimal.Model.Pojo

class LoginModel{
    var LOGIN_SCREEN: LoginScreen? = null
        private set
    var POST_SPLASH_SCREEN: PreSplashScreen? = null
        private set
    var PRE_SPLASH_SCREEN: PreSplashScreen? = null
        private set
    var OTP_SCREEN: OTPScreen? = null
        private set
    var POSTLOGIN_REGISTER_SCREEN: PostLoginRegisterScreen? = null
        private set
    var RELOGIN_SCREEN: ReloginScreen? = null
        private set
    var MSG_MASTER: List<MsgMaster>? = null
        private set
}
