/*
 * Calls the DirectEntitlementService from the application graph against the stub server, changing
 * its endpoint and version in the live settings Properties between calls. Versions 1 and 2 must
 * give a token for the right password and InvalidCredentials for a wrong one. Version 3 must reach
 * the server without credentials. A bad endpoint must give a response without a token.
 */
package com.jalrevex.elviajero2014.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.StubServerRule;
import com.jalrevex.elviajero2014.TestSupport;
import com.jalrevex.elviajero2014.library.model.LibraryViewModel;

import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectEntitlementServiceTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    private Properties _settings;
    private DirectEntitlementService _service;

    @Before
    public void setUp() throws Exception {
        LibraryViewModel viewModel = MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class);
        _settings = TestSupport.field(TestSupport.field(viewModel, "_settingsService"), "_settings");
        // Reached through the chain view model, _libraryModel, _authenticationProvider,
        // _directEntitlementService, which the test cannot reach otherwise.
        _service = TestSupport.field(TestSupport.field(TestSupport.field(viewModel, "_libraryModel"), "_authenticationProvider"), "_directEntitlementService");
    }

    @Test
    public void versionsOneAndTwoSendTheCredentialsAndOthersDoNot() throws Exception {
        // Each version is checked with the right password, for status 200 and a token, then with a
        // wrong one, for InvalidCredentials and no token.
        for (String version : new String[] {"1", "2"}) {
            _settings.setProperty("Endpoints/DirectEntitlementVersion", version);
            DirectEntitlementResponse signedIn = _service.getToken("lector@elviajero.test", "viajero2014");
            assertEquals(200, signedIn.httpResponseCode);
            assertNotNull(signedIn.token);
            DirectEntitlementResponse refused = _service.getToken("lector@elviajero.test", "wrong");
            assertEquals("InvalidCredentials", refused.errorCode);
            assertNull(refused.token);
        }
        _settings.setProperty("Endpoints/DirectEntitlementVersion", "3");
        // Version 3 gets MissingCredentials even with the right password, so that request carried
        // no credentials.
        assertEquals("MissingCredentials", _service.getToken("lector@elviajero.test", "viajero2014").errorCode);
    }

    @Test
    public void aFailedResponseGivesNoToken() throws Exception {
        // Appending /missing makes the server answer 404; getToken returns that status in a
        // response with no token instead of throwing.
        _settings.setProperty("Endpoints/DirectEntitlement", _settings.getProperty("Endpoints/DirectEntitlement") + "/missing");
        DirectEntitlementResponse missing = _service.getToken("lector@elviajero.test", "viajero2014");
        assertEquals(404, missing.httpResponseCode);
        assertNull(missing.token);
    }
}
