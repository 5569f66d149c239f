package dalteza;

import java.util.Date;

/**
 * Holds the bearer, refresh and profile tokens.
 */
public class TokenHolder {

    public static final String TAG = "fl";

    public final BearerToken bearer;
    public final RefreshToken refresh;
    public final ProfileToken profile;


    public TokenHolder(final BearerToken bearer, final RefreshToken refresh, final ProfileToken profile) {
        this.bearer = bearer;
        this.refresh = refresh;
        this.profile = profile;
    }

    /**
     * Get refreshToken instance
     * @return RefreshToken instance
     */
    public RefreshToken getRefreshToken() {
        return refresh;
    }

    /**
     * Get the bearer token
     * @return BearerToken instance
     */
    public BearerToken getBearerToken() {
        return bearer;
    }

    /**
     * Get Token Profile object
     * @return Token Profile object
     */
    public ProfileToken getProfile() {
        return profile;
    }

    /**
     * Get the value of the refresh token
     * @return the value, or null if there is no refresh token or it cannot be read
     */
    public String getRefreshString() {
        // A read failure is reported as null, the same as a missing token.
        try {
            if (null == refresh) {
                return null;
            } else {
                return refresh.getValue();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Check if the bearer and refresh tokens are valid
     * @return True in case both tokens are non-expired
     */
    public boolean isValid() {
        Date now = new Date();
        try {
            // If either token is missing, the holder is invalid.
            if (null == bearer) {
                return false;
            }
            if (null == refresh) {
                return false;
            }

            // The non-short-circuit & reads both expirations; before() is strict, so a token
            // expiring exactly now is invalid, and any exception gives false.
            return now.before(bearer.getExpiration()) & now.before(refresh.getExpiration());
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Check if the bearer and refresh tokens are fresh
     * @return True in case both tokens are fresh, false otherwise.
     */
    public boolean isFresh() {
        // default is not fresh, unless definitively proven
        boolean fresh = false;

        try {
            if (null == bearer) {
                return false;
            }
            if (null == refresh) {
                return false;
            }

            // Now is shifted back by the clock offset in seconds; for example, an offset of 30
            // moves it 30000 ms earlier.
            final long now = System.currentTimeMillis() - (Clock.getOffsetSeconds() * 1000);
            final long bearerMillisLeft = bearer.getExpiration().getTime() - now;
            final long refreshMillisLeft = refresh.getExpiration().getTime() - now;

            // Both tokens need strictly more than the threshold remaining; exactly equal counts as
            // not fresh.
            fresh = (bearerMillisLeft > Threshold.getFreshnessMillis()) && (refreshMillisLeft > Threshold.getFreshnessMillis());
        } catch (Exception e) {
            // Any failure, such as a missing expiration, counts as not fresh.
            return false;
        }

        return fresh;
    }

}
