/*
 * Stand-in for the AWS SDK's JSON unmarshaller context (the Cognito sign-in's client library),
 * under its obfuscated name: a() is the reader of the response being read.
 */
package dalteza;

public class bs {
    private final dt reader;

    public bs(dt reader) {
        this.reader = reader;
    }

    public dt a() {
        return reader;
    }
}
