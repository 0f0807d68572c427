package com.calvofen.sdk.authent.token;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.calvofen.sdk.utils.Opt;

/**
 * Posts refresh ticks on the handler at half, three quarters and just before the token expiry.
 */
public class AccessTokenScheduler {

    public interface TickCallback {
        /**
         * When an access token should be refreshed
         *
         * @param userLand true for the last tick before expiration, false for the optional ones
         */
        void onTick(boolean userLand);
    }

    //region fields

    private static final long TICK_END = 5;

    @NonNull
    private final Handler handler;

    @NonNull
    private Runnable tick_non_mandatory, tick_mandatory;

    //endregion

    //region constructors

    public AccessTokenScheduler(@NonNull Handler handler,
                                @NonNull TickCallback callback) {
        this.handler = handler;

        this.tick_non_mandatory = () -> callback.onTick(false);
        this.tick_mandatory = () -> callback.onTick(true);
    }

    //endregion

    //region methods

    /**
     * @param accessToken access token to use
     * @return true if the token can be used and expires in the future.
     */
    public boolean start(@NonNull AccessToken accessToken) {
        cancel();

        // A missing body gives -1, which times 1000 stays negative and fails the check below.
        long exp = 1000 * Opt.of(accessToken).then(AccessToken::getBody).then(body -> body.exp).or(-1L);
        long interval = exp - System.currentTimeMillis();

        // Rejects tokens without expiry, already expired, or expiring within 5 ms.
        if (exp < 0 || interval < TICK_END)
            return false;

        long mandatory = interval;
        long non_mandatory_1 = interval / 2;
        long non_mandatory_2 = (3 * interval) / 4;

        // Fires the mandatory tick 5 ms early only if it still lands after the three quarter tick.
        // Example: interval 1000 gives ticks at 500, 750 and 995.
        if (mandatory - TICK_END >= non_mandatory_2)
            mandatory -= TICK_END;

        handler.postDelayed(tick_non_mandatory, non_mandatory_1);
        handler.postDelayed(tick_non_mandatory, non_mandatory_2);
        handler.postDelayed(tick_mandatory, mandatory);

        return true;
    }

    /**
     * Stop any timer
     */
    public void cancel() {
        // Both optional ticks share one runnable, so a single removal clears both.
        handler.removeCallbacks(tick_mandatory);
        handler.removeCallbacks(tick_non_mandatory);
    }

    //endregion
}
