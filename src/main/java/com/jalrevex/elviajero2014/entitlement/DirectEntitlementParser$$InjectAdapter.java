/*
 * Dagger binding that builds a DirectEntitlementParser through its no-argument constructor and
 * then hands it to the BaseXmlParser members binding, so fields declared on the superclass get
 * injected. attach must run before get or injectMembers, because supertype is set only there.
 */
package com.jalrevex.elviajero2014.entitlement;

import com.jalrevex.elviajero2014.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection adapter for the {@link DirectEntitlementParser} class.
 */
public final class DirectEntitlementParser$$InjectAdapter
	extends Binding<DirectEntitlementParser>
	implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {

	/**
	 * Members binding for the superclass, and null until attach resolves it.
	 */
	private Binding<BaseXmlParser> supertype;

	public DirectEntitlementParser$$InjectAdapter () {
		super(
				"com.jalrevex.elviajero2014.entitlement.DirectEntitlementParser",
				"members/com.jalrevex.elviajero2014.entitlement.DirectEntitlementParser",
				true,
				DirectEntitlementParser.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach (Linker linker) {
		supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.jalrevex.elviajero2014.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
	}

	@Override
	public void getDependencies (Set<Binding<?>> injectable, Set<Binding<?>> dependencies) {
		// Added only to the second set: the constructor takes no arguments, so nothing belongs in
		// the first.
		dependencies.add(supertype);
	}

	@Override
	public DirectEntitlementParser get () {
		DirectEntitlementParser result = new DirectEntitlementParser ();
		// Without this step, members inherited from BaseXmlParser would stay uninjected.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers (DirectEntitlementParser object) {
		supertype.injectMembers(object);
	}
}
