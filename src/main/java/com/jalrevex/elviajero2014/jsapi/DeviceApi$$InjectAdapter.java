/*
 * Lets Dagger build the DeviceApi singleton. attach resolves bindings for DeviceUtils,
 * NetworkUtils and PurchasingServiceFactory plus JsApiService's member injector. getDependencies
 * reports the three constructor bindings apart from the member injector. get constructs the object
 * from the three resolved values and injects the superclass fields, so attach must precede it.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.purchasing.PurchasingServiceFactory;
import com.jalrevex.elviajero2014.utils.DeviceUtils;
import com.jalrevex.elviajero2014.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DeviceApi>} implementation
 * which satisfies Dagger's infrastructure requirements,
 * injecting the DeviceApi constructor.
 *
 * @see DeviceApi
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // The true flag declares a singleton binding, which matches @Singleton on DeviceApi.
    super("com.jalrevex.elviajero2014.jsapi.DeviceApi", "members/com.jalrevex.elviajero2014.jsapi.DeviceApi", true, DeviceApi.class);
  }

  @Override 
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.jalrevex.elviajero2014.purchasing.PurchasingServiceFactory", DeviceApi.class);
    // The "members/" key asks only for field injection into the JsApiService superclass.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DeviceApi get() {
    // The argument order must follow the constructor: DeviceUtils, NetworkUtils, then
    // PurchasingServiceFactory.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceApi object) {
    supertype.injectMembers(object);
  }

}
