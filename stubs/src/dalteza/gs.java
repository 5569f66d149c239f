/*
 * Stand-in for the AWS SDK's string unmarshaller (the Cognito sign-in's client library), under its
 * obfuscated name: gs.a() is the one instance; a(context) reads a string, or null for a JSON null.
 */
package dalteza;

import android.util.JsonToken;

public class gs implements hs<String, bs> {
    private static final gs INSTANCE = new gs();

    public static gs a() {
        return INSTANCE;
    }

    @Override
    public String a(bs context) throws Exception {
        if (context.a().reader.peek() == JsonToken.NULL) {
            context.a().reader.nextNull();
            return null;
        }
        return context.a().reader.nextString();
    }
}
