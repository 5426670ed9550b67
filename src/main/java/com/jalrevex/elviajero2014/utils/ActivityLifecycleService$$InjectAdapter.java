/*
 * Builds the singleton ActivityLifecycleService for Dagger. attach resolves the MainApplication
 * and SignalFactory bindings, getDependencies reports both as constructor dependencies, and get()
 * passes their instances to the constructor. attach has to run before get(), which dereferences
 * both bindings.
 */
package com.jalrevex.elviajero2014.utils;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
    private Binding<MainApplication> app;
    private Binding<SignalFactory> signalFactory;

    public ActivityLifecycleService$$InjectAdapter() {
        // The true flag makes the binding a singleton, so the graph holds one service and
        // registers its lifecycle listener only once.
        super("com.jalrevex.elviajero2014.utils.ActivityLifecycleService", "members/com.jalrevex.elviajero2014.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
    }

    @Override
    public void attach(Linker linker) {
        app = (Binding<MainApplication>) linker.requestBinding("com.jalrevex.elviajero2014.MainApplication", ActivityLifecycleService.class);
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", ActivityLifecycleService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into getBindings because they are needed to call the constructor, not
        // to inject fields afterwards.
        getBindings.add(app);
        getBindings.add(signalFactory);
    }

    @Override
    public ActivityLifecycleService get() {
        return new ActivityLifecycleService(app.get(), signalFactory.get());
    }
}
