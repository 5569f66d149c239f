/*
 * Stand-in for the AWS SDK's date unmarshaller (the Cognito sign-in's client library), under its
 * obfuscated name: es.a() is the one instance; a(context) reads a date given in seconds since the
 * epoch, or null for a JSON null.
 */
package dalteza;

import android.util.JsonToken;

import java.util.Date;

public class es implements hs<Date, bs> {
    private static final es INSTANCE = new es();

    public static es a() {
        return INSTANCE;
    }

    @Override
    public Date a(bs context) throws Exception {
        if (context.a().reader.peek() == JsonToken.NULL) {
            context.a().reader.nextNull();
            return null;
        }
        return new Date((long) (context.a().reader.nextDouble() * 1000));
    }
}
