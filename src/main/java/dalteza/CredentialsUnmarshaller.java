/*
 * Builds an om from a bs context by walking field names through its dt reader; it returns null
 * when reader.e() is false. getInstance lazily creates one shared instance.
 */
package dalteza;

public class CredentialsUnmarshaller implements hs<om, bs> {

    @Override
    public om a(bs context) throws Exception {
        om credentials = new om();
        dt reader = context.a();

        if (!reader.e()) {
            reader.d();
            return null;
        }

        reader.a();
        while (reader.hasNext()) {
            // Names match case-sensitively; any other name is passed to reader.d() and the loop
            // continues.
            String fieldName = reader.f();
            if (fieldName.equals("AccessKeyId")) {
                credentials.a(gs.a().a(context));
            } else if (fieldName.equals("SecretKey")) {
                credentials.b(gs.a().a(context));
            } else if (fieldName.equals("SessionToken")) {
                credentials.c(gs.a().a(context));
            } else if (fieldName.equals("Expiration")) {
                credentials.a(es.a().a(context));
            } else {
                reader.d();
            }
        }
        reader.b();
        return credentials;
    }

    public static CredentialsUnmarshaller Instance;

    public static CredentialsUnmarshaller getInstance() {
        if (Instance == null)
            Instance = new CredentialsUnmarshaller();
        return Instance;
    }
}
