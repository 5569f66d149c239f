package dalteza

/**
 * The host of the OTP keypad (KeyboardView): takes the entered one-time password and the resend
 * requests.
 */
interface OtpCallback {
    fun submitOtp(loginId: String, otp: String)

    fun resendOtp(preLoginId: String)
}
