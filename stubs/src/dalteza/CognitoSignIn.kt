// Stand-in for the AWS Cognito sign-in client that the app calls under obfuscated names (oj, rj,
// wj, bk, ck, vj, dj; APIV2.initAuth and signInWithCognito, only when BuildConfig.AWS_AUTH_ENABLED).
// No Cognito user pool can be reached here: the client starts signed out and every sign-in is
// refused through the callback's error path.
package dalteza

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Callback of the sign-in client: a result, or an error. */
interface rj<T> {
    fun a(result: T)
    fun a(e: Exception)
}

/** User states that the client reports. */
enum class vj { SIGNED_IN, SIGNED_OUT, UNKNOWN }

/** Sign-in steps that a sign-in result names. */
enum class ck { DONE, SMS_MFA, NEW_PASSWORD_REQUIRED, UNKNOWN }

/** The user state details of an initialisation. */
class wj(private val state: vj) {
    fun b(): vj = state
}

/** The result of a sign-in: its step and its parameters. */
class bk(private val step: ck, private val params: Map<String, String>?) {
    fun b(): ck = step
    fun a(): Map<String, String>? = params
}

/** Runs a block on the main thread. */
object dj {
    @JvmStatic
    fun a(block: Runnable) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

/** The sign-in client (a singleton). */
class oj private constructor() {
    class Token(private val jwt: String) {
        fun a(): String = jwt
    }

    class Session(private val idToken: Token) {
        fun a(): Token = idToken
    }

    private var signedIn = false

    /** Initialises the client and reports the user state. */
    fun a(context: Context, callback: rj<wj>) {
        callback.a(wj(if (signedIn) vj.SIGNED_IN else vj.SIGNED_OUT))
    }

    /** Signs in: no user pool is reachable, so the error path is taken. */
    fun b(userName: String, password: String, attributes: Map<String, String>?, callback: rj<bk>) {
        callback.a(IllegalStateException("Cognito sign-in is not available"))
    }

    /** Confirms a completed sign-in. */
    fun a() {
        signedIn = true
    }

    /** The tokens of the signed-in user. */
    fun f(): Session {
        if (!signedIn) throw IllegalStateException("Not signed in")
        return Session(Token(""))
    }

    /** Signs out. */
    fun k() {
        signedIn = false
    }

    companion object {
        private val instance = oj()

        @JvmStatic
        fun n(): oj = instance
    }
}
