/*
 * Stand-in for the AWS SDK's unmarshaller (the Cognito sign-in's client library; see
 * CognitoSignIn.kt), under its obfuscated name: a(context) reads one T from the context.
 */
package dalteza;

public interface hs<T, C> {
    T a(C context) throws Exception;
}
