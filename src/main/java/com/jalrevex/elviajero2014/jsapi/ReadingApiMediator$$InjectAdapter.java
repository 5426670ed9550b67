/*
 * Dagger 1 members injector for ReadingApiMediator. attach looks up one binding per injected field
 * plus the JsApiMediator members binding, and getDependencies reports all of them as
 * members-injection dependencies. injectMembers copies each binding's instance into the object's
 * package-private fields, then has the superclass binding fill the inherited ones. attach must run
 * before the other two methods, because until then every binding field is null.
 */
package com.jalrevex.elviajero2014.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator> implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // The provide key is null, so the graph can inject members into a ReadingApiMediator built
    // elsewhere but cannot construct one. Other bindings refer to this adapter through the members
    // key with its "members/" prefix.
    super(null, "members/com.jalrevex.elviajero2014.jsapi.ReadingApiMediator", false, com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.TransactionApi", com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.DialogApi", com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.DeviceApi", com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.ConfigurationApi", com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.AnalyticsApi", com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.ReadingApi", com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.FolioDataApi", com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class);
    // For the superclass binding, Dagger 1 gets mustHaveInjections false and library true. Linking
    // then does not fail when JsApiMediator declares no injectable members of its own.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.JsApiMediator", com.jalrevex.elviajero2014.jsapi.ReadingApiMediator.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is a field injection, so the bindings set stays empty; with no provide key
    // there is no constructor call to feed.
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ReadingApiMediator object) {
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // The inherited JsApiMediator fields are filled last, through the members binding requested in
    // attach.
    supertype.injectMembers(object);
  }

}
