/*
 * Stand-in for the AWS SDK's JSON reader (the Cognito sign-in's client library), under its
 * obfuscated name, over android.util.JsonReader: e() is "an object comes next", a()/b() begin and
 * end it, f() the next name, d() skips a value.
 */
package dalteza;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class dt {
    public final JsonReader reader;

    public dt(JsonReader reader) {
        this.reader = reader;
    }

    public boolean e() throws IOException {
        return reader.peek() == JsonToken.BEGIN_OBJECT;
    }

    public void a() throws IOException {
        reader.beginObject();
    }

    public void b() throws IOException {
        reader.endObject();
    }

    public boolean hasNext() throws IOException {
        return reader.hasNext();
    }

    public String f() throws IOException {
        return reader.nextName();
    }

    public void d() throws IOException {
        reader.skipValue();
    }
}
