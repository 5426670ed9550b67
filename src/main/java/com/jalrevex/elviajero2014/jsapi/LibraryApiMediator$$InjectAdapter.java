/*
 * Injects the eight service fields of a LibraryApiMediator and then the fields it inherits from
 * JsApiMediator. attach resolves one binding per field plus a members-only binding for the
 * superclass. getDependencies declares them all as members dependencies, and injectMembers assigns
 * each field from its binding before delegating to the superclass binding. No provider is offered,
 * so the graph can inject an existing mediator but never create one.
 */
package com.jalrevex.elviajero2014.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LibraryApiMediator$$InjectAdapter
        extends Binding<LibraryApiMediator>
        implements MembersInjector<LibraryApiMediator> {
    private Binding<AuthenticationApi> _authenticationApi;
    private Binding<LibraryApi> _libraryApi;
    private Binding<TransactionApi> _transactionApi;
    private Binding<DialogApi> _dialogApi;
    private Binding<DeviceApi> _deviceApi;
    private Binding<SettingsApi> _settingsApi;
    private Binding<ConfigurationApi> _configurationApi;
    private Binding<AnalyticsApi> _analyticsApi;
    private Binding<JsApiMediator> supertype;

    public LibraryApiMediator$$InjectAdapter() {
        // A null provide key and singleton false match the absence of Provider: the mediator is
        // built by its own constructor with a WebView, and only its fields come from here.
        super(null, "members/com.jalrevex.elviajero2014.jsapi.LibraryApiMediator", false, LibraryApiMediator.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.AuthenticationApi", LibraryApiMediator.class);
        _libraryApi = (Binding<LibraryApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.LibraryApi", LibraryApiMediator.class);
        _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.TransactionApi", LibraryApiMediator.class);
        _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.DialogApi", LibraryApiMediator.class);
        _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.DeviceApi", LibraryApiMediator.class);
        _settingsApi = (Binding<SettingsApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.SettingsApi", LibraryApiMediator.class);
        _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.ConfigurationApi", LibraryApiMediator.class);
        _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.jalrevex.elviajero2014.jsapi.AnalyticsApi", LibraryApiMediator.class);
        // The members/ key with these flags asks only for JsApiMediator's field injection, which
        // fills _threadUtils.
        supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.JsApiMediator", LibraryApiMediator.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nine go into the members set; none is needed to construct the object.
        injectMembersBindings.add(_authenticationApi);
        injectMembersBindings.add(_libraryApi);
        injectMembersBindings.add(_transactionApi);
        injectMembersBindings.add(_dialogApi);
        injectMembersBindings.add(_deviceApi);
        injectMembersBindings.add(_settingsApi);
        injectMembersBindings.add(_configurationApi);
        injectMembersBindings.add(_analyticsApi);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(LibraryApiMediator object) {
        // Each get() returns the instance its binding supplies; LibraryApi's binding is a
        // singleton, so every mediator shares one LibraryApi.
        object._authenticationApi = _authenticationApi.get();
        object._libraryApi = _libraryApi.get();
        object._transactionApi = _transactionApi.get();
        object._dialogApi = _dialogApi.get();
        object._deviceApi = _deviceApi.get();
        object._settingsApi = _settingsApi.get();
        object._configurationApi = _configurationApi.get();
        object._analyticsApi = _analyticsApi.get();
        // Superclass fields are filled last, after this class's own.
        supertype.injectMembers(object);
    }

}
