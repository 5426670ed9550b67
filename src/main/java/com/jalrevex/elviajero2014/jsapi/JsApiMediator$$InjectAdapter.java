/*
 * Fills the injected ThreadUtils field of a JsApiMediator from the Dagger graph. attach resolves
 * the binding through the linker, getDependencies reports it as a members dependency, and
 * injectMembers copies its instance into the field, so attach must run first.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JsApiMediator$$InjectAdapter
        extends Binding<JsApiMediator>
        implements MembersInjector<JsApiMediator> {
    private Binding<ThreadUtils> _threadUtils;

    /**
     * A null provide key means this binding only injects an existing mediator and never constructs
     * one.
     */
    public JsApiMediator$$InjectAdapter() {
        super(null, "members/com.jalrevex.elviajero2014.jsapi.JsApiMediator", false, JsApiMediator.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.concurrent.ThreadUtils", JsApiMediator.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(JsApiMediator object) {
        object._threadUtils = _threadUtils.get();
    }

}
