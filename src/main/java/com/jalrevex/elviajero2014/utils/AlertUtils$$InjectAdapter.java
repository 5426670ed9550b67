/*
 * Builds the singleton AlertUtils for Dagger and fills its fields. attach resolves the
 * PreferencesService, NetworkUtils and ThreadUtils bindings, and get() calls the no-argument
 * constructor and then injectMembers to assign the three fields. Because the dependencies are set
 * on fields after construction, they are reported as members bindings rather than constructor
 * bindings.
 */
package com.jalrevex.elviajero2014.utils;

import com.jalrevex.elviajero2014.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for AlertUtils
 */
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements MembersInjector<AlertUtils>,
        Provider<AlertUtils> {
    private Binding<PreferencesService> _preferencesService;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ThreadUtils> _threadUtils;

    public AlertUtils$$InjectAdapter() {
        // The true flag makes the binding a singleton, so get() normally runs once per graph.
        super("com.jalrevex.elviajero2014.utils.AlertUtils", "members/com.jalrevex.elviajero2014.utils.AlertUtils", true, AlertUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.jalrevex.elviajero2014.utils.PreferencesService", AlertUtils.class);
        _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.jalrevex.elviajero2014.utils.NetworkUtils", AlertUtils.class);
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.jalrevex.elviajero2014.utils.concurrent.ThreadUtils", AlertUtils.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // These bindings are listed under injectMembersBindings because the constructor takes no
        // arguments and the values arrive as fields afterwards.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public AlertUtils get() {
        AlertUtils result = new AlertUtils();
        // Until this call the three fields are null; the object is fully usable only once it
        // returns.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AlertUtils object) {
        object._preferencesService = _preferencesService.get();
        object._networkUtils = _networkUtils.get();
        object._threadUtils = _threadUtils.get();
    }
}
