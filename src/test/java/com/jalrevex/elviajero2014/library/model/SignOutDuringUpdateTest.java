/*
 * Checks that signing out while a library update is pending cancels the update and leaves the
 * sign-in in place until the update's task has run. The test sits in the library.model package to
 * reach the model's _authenticationProvider, _operationFactory and _executor fields. An executor
 * that only stores commands keeps the update started but not yet running.
 */
package com.jalrevex.elviajero2014.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.StubServerRule;
import com.jalrevex.elviajero2014.TestSupport;
import com.jalrevex.elviajero2014.entitlement.EntitlementService;
import com.jalrevex.elviajero2014.library.operation.LibraryUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignOutDuringUpdateTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    @Test
    public void cancelsTheRunningUpdateThenSignsOut() throws Exception {
        LibraryViewModel viewModel = MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class);
        LibraryModel model = TestSupport.field(viewModel, "_libraryModel");
        ((EntitlementService) model._authenticationProvider).signIn("lector@elviajero.test", "viajero2014");
        assertTrue(model.isSignedIn());

        final List<Runnable> held = new ArrayList<>();
        LibraryUpdate update = model._operationFactory.createUpdate(model);
        // Holding the command instead of running it keeps the update pending for as long as the
        // test needs.
        update.start(new Executor() {
            @Override
            public void execute(Runnable command) {
                held.add(command);
            }
        });

        // signOut returns null here and cancels the update, yet the user is still signed in.
        assertNull(model.signOut());
        assertTrue(update.isCancelled());
        assertTrue(model.isSignedIn());

        // Running the held command ends the update with a CancellationException.
        held.get(0).run();
        assertEquals(CancellationException.class, update.getThrowable().getClass());
        // settle waits until the model's executor and the main looper are both quiet; by then the
        // sign-out is done and no operation is current.
        TestSupport.settle(model._executor);
        assertFalse(model.isSignedIn());
        assertNull(model.getCurrentStateChangingOperation());
    }
}
