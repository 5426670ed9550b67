/*
 * Lets Dagger build AnalyticsApi. attach resolves a binding for the TrackerService constructor
 * argument and one for JsApiService's injectable members, and getDependencies reports both. get
 * then constructs the object and injects its inherited members. attach must run before get or
 * injectMembers, because both binding fields start null.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AnalyticsApi>} implementation which satisfies
 * Dagger's infrastructure requirements, injecting the AnalyticsApi constructor.
 *
 * @see AnalyticsApi
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // The true flag marks this binding as a singleton, which matches the @Singleton annotation on
    // AnalyticsApi.
    super("com.jalrevex.elviajero2014.jsapi.AnalyticsApi", "members/com.jalrevex.elviajero2014.jsapi.AnalyticsApi", true, AnalyticsApi.class);
  }

  @Override 
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.jalrevex.elviajero2014.analytics.TrackerService", AnalyticsApi.class);
    // The "members/" key asks for JsApiService's member injector rather than a provider, so only
    // the fields it declares for injection are filled in.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AnalyticsApi get() {
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsApi object) {
    supertype.injectMembers(object);
  }

}
