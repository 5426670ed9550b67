/*
 * Lets Dagger create ConfigurationApi objects. attach resolves bindings for DeviceUtils,
 * ExternalIntentHandler and JsApiService's member injector, and getDependencies reports them, with
 * the two constructor arguments listed separately from the member injector. get builds a new
 * instance from the two arguments and then injects the inherited fields, and it relies on attach
 * having run.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.utils.DeviceUtils;
import com.jalrevex.elviajero2014.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ConfigurationApi>} implementation which satisfies
 * Dagger's infrastructure requirements, injecting the ConfigurationApi constructor.
 *
 * @see ConfigurationApi
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // The false flag makes this binding unscoped, which matches ConfigurationApi having no
    // @Singleton. Every get therefore builds a new instance.
    super("com.jalrevex.elviajero2014.jsapi.ConfigurationApi", "members/com.jalrevex.elviajero2014.jsapi.ConfigurationApi", false, ConfigurationApi.class);
  }

  @Override 
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.jalrevex.elviajero2014.utils.ExternalIntentHandler", ConfigurationApi.class);
    // Requests only member injection for the JsApiService superclass through its "members/" key.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfigurationApi get() {
    // The argument order must match the constructor, which takes DeviceUtils first and
    // ExternalIntentHandler second.
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationApi object) {
    supertype.injectMembers(object);
  }

}
