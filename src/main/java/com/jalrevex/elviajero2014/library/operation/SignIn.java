package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.entitlement.EntitlementService;
import com.jalrevex.elviajero2014.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * Signs in with the account's credentials. The next update then asks for the whole catalog, with
 * the account's entitlements.
 */
public class SignIn extends Operation<Void>
{
	@Inject EntitlementService _entitlementService;

	private final LibraryModel _libraryModel;
	private final String _username;
	private final String _password;

	public SignIn( LibraryModel libraryModel, String username, String password )
	{
		super( true );
		_libraryModel = libraryModel;
		_username = username;
		_password = password;
		setOwner( libraryModel );
	}

	@Override
	public void doWork() throws Throwable
	{
		_entitlementService.signIn( _username, _password );
		// With no date the next catalog request cannot be answered as not modified, so the whole
		// catalog comes back.
		_libraryModel.setServerLastModifiedDate( _key, null );
	}
}
