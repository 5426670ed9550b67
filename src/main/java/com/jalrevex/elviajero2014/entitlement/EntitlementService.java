/*
 * Keeps the signed-in account's token and user name in the private "entitlement" preferences and
 * tells listeners when they change. signIn gets a token from DirectEntitlementService, stores it
 * with the user name, then dispatches the token signal and, on a first sign-in, the authentication
 * signal. signOut removes both values and dispatches both signals. Reads and writes share the
 * instance lock, and signals are dispatched after the lock is released.
 */
package com.jalrevex.elviajero2014.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrevex.elviajero2014.auth.AuthenticationProvider;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The signed-in account: its entitlement token and user name, kept in preferences so they survive
 * a restart.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

	private static final String TOKEN = "token";
	private static final String USER_NAME = "userName";

	private final DirectEntitlementService _directEntitlementService;
	private final SharedPreferences _preferences;
	private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
	private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

	@Inject
	public EntitlementService(Context context, SignalFactory signalFactory, DirectEntitlementService directEntitlementService) {
		_directEntitlementService = directEntitlementService;
		_preferences = context.getSharedPreferences("entitlement", Context.MODE_PRIVATE);
		_authenticationChangedSignal = signalFactory.createSignal();
		_tokenChangedSignal = signalFactory.createSignal();
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	@Override
	public boolean isAuthenticated() {
		// A stored token is what counts as signed in, and signIn never stores a null or empty one.
		return getToken() != null;
	}

	public Signal<String> getTokenChangedSignal() {
		return _tokenChangedSignal;
	}

	public synchronized String getToken() {
		return _preferences.getString(TOKEN, null);
	}

	public synchronized String getUserName() {
		return _preferences.getString(USER_NAME, null);
	}

	/**
	 * Throws when the entitlement server gives no token; the message carries its error code.
	 */
	public void signIn(String userName, String password) throws Exception {
		// The request runs outside the lock, so getToken callers are not held up while it is
		// pending.
		DirectEntitlementResponse response = _directEntitlementService.getToken(userName, password);
		// A null or empty token aborts before anything is stored; an HTTP code of 401 gives a
		// message starting "Sign in refused (401, ".
		if (Strings.isNullOrEmpty(response.token)) {
			throw new Exception(String.format("Sign in refused (%d, %s)", response.httpResponseCode, response.errorCode));
		}

		boolean wasAuthenticated;
		synchronized (this) {
			// Read before the write, so signing in again while signed in dispatches only the token
			// signal.
			wasAuthenticated = isAuthenticated();
			// Token and user name go in one edit, and commit writes them before the signals below
			// fire.
			_preferences.edit().putString(TOKEN, response.token).putString(USER_NAME, userName).commit();
		}
		_tokenChangedSignal.dispatch(response.token);
		if (!wasAuthenticated) {
			_authenticationChangedSignal.dispatch(true);
		}
	}

	public void signOut() {
		synchronized (this) {
			// Signing out while signed out returns without dispatching anything.
			if (!isAuthenticated()) {
				return;
			}
			_preferences.edit().remove(TOKEN).remove(USER_NAME).commit();
		}
		// A null token tells token listeners the account is gone.
		_tokenChangedSignal.dispatch(null);
		_authenticationChangedSignal.dispatch(false);
	}
}
