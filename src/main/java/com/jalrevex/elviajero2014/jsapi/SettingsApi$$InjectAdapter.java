/*
 * Dagger 1 binding for SettingsApi that both builds instances and injects members. get() calls the
 * @Inject constructor with the TrackerService binding's instance, then injectMembers passes the
 * new object to the JsApiService members binding so the inherited fields are filled. attach must
 * run first to resolve both bindings.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi> implements Provider<SettingsApi>, MembersInjector<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
    // A provide key is given here, so other bindings can request SettingsApi directly. The false
    // singleton flag means each get() builds a new instance.
    super("com.jalrevex.elviajero2014.jsapi.SettingsApi", "members/com.jalrevex.elviajero2014.jsapi.SettingsApi", false, com.jalrevex.elviajero2014.jsapi.SettingsApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.jalrevex.elviajero2014.analytics.TrackerService", com.jalrevex.elviajero2014.jsapi.SettingsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.JsApiService", com.jalrevex.elviajero2014.jsapi.SettingsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    // TrackerService is a constructor argument, so it counts as a provision dependency, while the
    // superclass is a members-injection dependency.
    bindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.jalrevex.elviajero2014.jsapi.SettingsApi get() {
    com.jalrevex.elviajero2014.jsapi.SettingsApi result = new com.jalrevex.elviajero2014.jsapi.SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.jalrevex.elviajero2014.jsapi.SettingsApi object) {
    supertype.injectMembers(object);
  }

}
