package dalteza;

import android.util.Base64;

import org.json.JSONObject;

import java.util.Date;

/**
 * A signed token (header.payload.signature) as TokenHolder holds them: its value, and its
 * expiration from the payload's "exp" claim (seconds since the epoch).
 */
public abstract class AuthToken {
    private final String value;

    public AuthToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public Date getExpiration() {
        try {
            String payload = value.split("\\.")[1];
            byte[] json = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new Date(new JSONObject(new String(json, "UTF-8")).getLong("exp") * 1000L);
        } catch (Exception e) {
            throw new IllegalStateException("Token carries no expiration", e);
        }
    }
}
