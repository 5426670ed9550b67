package com.jalrevex.elviajero2014.auth;

import com.jalrevex.elviajero2014.signal.Signal;

/**
 * The sign-in state that the rest of the app asks about.
 */
public interface AuthenticationProvider {

    /**
     * Sent with the new state each time it flips.
     */
    Signal<Boolean> getAuthenticationChangedSignal();

    boolean isAuthenticated();
}
