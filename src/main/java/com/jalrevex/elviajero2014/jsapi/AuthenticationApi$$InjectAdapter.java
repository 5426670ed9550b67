/*
 * Lets Dagger build AuthenticationApi. attach resolves the AuthenticationProvider constructor
 * argument and JsApiService's member injector, and getDependencies reports them. get constructs
 * the instance and then fills in the inherited injected fields, and it needs attach to have run
 * first.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AuthenticationApi>} implementation
 * which satisfies Dagger's infrastructure requirements,
 * injecting the AuthenticationApi constructor.
 *
 * @see AuthenticationApi
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // The true flag registers this as a singleton binding, which matches @Singleton on
    // AuthenticationApi.
    super("com.jalrevex.elviajero2014.jsapi.AuthenticationApi", "members/com.jalrevex.elviajero2014.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  @Override 
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.jalrevex.elviajero2014.auth.AuthenticationProvider", AuthenticationApi.class);
    // The "members/" key requests only member injection for the JsApiService superclass, not a
    // provider of it.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AuthenticationApi get() {
    // Construction comes before member injection, so the superclass's injected fields are still
    // unset while the AuthenticationApi constructor runs.
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }

}
