/*
 * Builds the singleton AssetUtils for Dagger by resolving the Context binding in attach and
 * passing its instance to the constructor in get().
 */
package com.jalrevex.elviajero2014.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for AssetUtils
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils> implements Provider<AssetUtils> {
	
	private Binding<Context> context;

	public AssetUtils$$InjectAdapter() {
		// The true flag makes the binding a singleton.
		super("com.jalrevex.elviajero2014.utils.AssetUtils", "members/com.jalrevex.elviajero2014.utils.AssetUtils", true, AssetUtils.class);
	}

	@Override
	public void attach(Linker linker) {
		context = (Binding<Context>)linker.requestBinding("android.content.Context", AssetUtils.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Context is a constructor argument, so it is reported under getBindings.
		getBindings.add(context);
	}

	@Override
	public AssetUtils get() {
		return new AssetUtils(context.get());
	}
}
