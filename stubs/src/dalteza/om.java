/*
 * Stand-in for the AWS SDK's Cognito identity credentials (the Cognito sign-in's client library),
 * under their obfuscated name: a(String) the access key id, b the secret key, c the session token,
 * a(Date) the expiration.
 */
package dalteza;

import java.util.Date;

public class om {
    public String accessKeyId;
    public String secretKey;
    public String sessionToken;
    public Date expiration;

    public void a(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void b(String secretKey) {
        this.secretKey = secretKey;
    }

    public void c(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void a(Date expiration) {
        this.expiration = expiration;
    }
}
