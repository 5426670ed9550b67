/*
 * Dagger binding that creates DirectEntitlementService by constructor injection. attach looks up
 * one binding per constructor parameter by its fully qualified key. getDependencies reports those
 * bindings so the linker can resolve them. get then asks each binding for an instance and passes
 * them in the constructor's parameter order. No members injector is offered, since the service
 * declares no injected fields.
 */
package com.jalrevex.elviajero2014.entitlement;

import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.DeviceUtils;
import com.jalrevex.elviajero2014.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection adapter for the {@link DirectEntitlementService} class.
 */
public final class DirectEntitlementService$$InjectAdapter
	extends Binding<DirectEntitlementService>
	implements Provider<DirectEntitlementService> {

	private Binding<SignalFactory> signalFactory;
	private Binding<HttpUtils> httpUtils;
	private Binding<SettingsService> settingsService;
	private Binding<DeviceUtils> deviceUtils;
	private Binding<DirectEntitlementParser> xmlParser;

	public DirectEntitlementService$$InjectAdapter () {
		// The true flag marks the binding as a singleton, matching the @Singleton annotation on
		// the service.
		super(
				"com.jalrevex.elviajero2014.entitlement.DirectEntitlementService",
				"members/com.jalrevex.elviajero2014.entitlement.DirectEntitlementService",
				true,
				DirectEntitlementService.class);
	}

	/**
	 * Each binding field stays null until this runs, so get must not be called before linking.
	 */
	@Override
	public void attach (Linker linker) {
		signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", DirectEntitlementService.class);
		httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.jalrevex.elviajero2014.utils.HttpUtils", DirectEntitlementService.class);
		settingsService = (Binding<SettingsService>)linker.requestBinding("com.jalrevex.elviajero2014.configuration.SettingsService", DirectEntitlementService.class);
		deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.jalrevex.elviajero2014.utils.DeviceUtils", DirectEntitlementService.class);
		xmlParser = (Binding<DirectEntitlementParser>)linker.requestBinding("com.jalrevex.elviajero2014.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
	}

	@Override
	public void getDependencies (Set<Binding<?>> injectable, Set<Binding<?>> dependencies) {
		// All five go into the first set because they feed the constructor rather than fields.
		injectable.add(signalFactory);
		injectable.add(httpUtils);
		injectable.add(settingsService);
		injectable.add(deviceUtils);
		injectable.add(xmlParser);
	}

	@Override
	public DirectEntitlementService get () {
		// The argument order must match the constructor's signature: signal factory, HTTP helper,
		// settings, device helper, parser.
		return new DirectEntitlementService (
				signalFactory.get(),
				httpUtils.get(),
				settingsService.get(),
				deviceUtils.get(),
				xmlParser.get());
	}
}
