/*
 * Holds one shared UTF-8 Charset, looked up by name when the class loads.
 */
package dalteza;

import java.nio.charset.Charset;

public class Utf8Charset {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
