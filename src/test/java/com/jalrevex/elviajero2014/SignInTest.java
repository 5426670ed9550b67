/*
 * Signs in and out through the library menu against the stub server, rewriting the entitlements
 * file in the rule's data copy to control what the account owns. start builds a library and waits
 * for a given number of folios with no state-changing operation. model fetches the LibraryModel
 * from the current application graph. signIn fills the menu's dialog and returns the SignIn
 * operation once the model has moved past it, so tests can read its throwable. bannerShown and
 * febreroOffers read the entitlement banner and the February cover's action button.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrevex.elviajero2014.library.CoverView;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.model.LibraryViewModel;
import com.jalrevex.elviajero2014.library.operation.Operation;
import com.jalrevex.elviajero2014.library.operation.SignIn;
import com.jalrevex.elviajero2014.model.PropertyChange;
import com.jalrevex.elviajero2014.signal.Signal;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    private LibraryActivity _activity;

    @Before
    public void setUp() throws Exception {
        // Three folios are shown before anyone signs in.
        _activity = start(3);
    }

    private static LibraryActivity start(final int folios) throws Exception {
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestSupport.waitFor(folios + " folios", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The model must also be idle, so the initial library update has finished before
                // the test acts.
                return LibraryActivityTest.shownFolios(activity).size() == folios && model().getCurrentStateChangingOperation() == null;
            }
        });
        return activity;
    }

    private static LibraryModel model() throws Exception {
        // Fetched on every call from the current graph, so after TestSupport.restart it returns
        // the new model, not the old one.
        return TestSupport.field(MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class), "_libraryModel");
    }

    private static boolean bannerShown(LibraryActivity activity) throws Exception {
        View banner = TestSupport.field(activity.findViewById(R.id.library_grid), "_entitlementBanner");
        return banner.getVisibility() == View.VISIBLE;
    }

    /**
     * False when the February cover or its button is missing; otherwise both the enabled state and
     * the text must match, e.g. "$2.99" and disabled when not entitled.
     */
    private static boolean febreroOffers(LibraryActivity activity, String text, boolean enabled) {
        CoverView cover = FolioDownloadReadArchiveTest.cover(activity.getWindow().getDecorView(), "Febrero 2014");
        Button action = cover == null ? null : FolioDownloadReadArchiveTest.action(cover);
        return action != null && action.isEnabled() == enabled && text.equals(action.getText().toString());
    }

    private static SignIn signIn(LibraryActivity activity, String user, String password) throws Exception {
        final List<SignIn> signIns = new ArrayList<>();
        // A SignIn that turns up as the old value of a dispatch's first change is one the model
        // has moved past, finished with or without success; the wait below ends on the first one.
        model().getChangedSignal().add(new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
            @Override
            public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
                if (changes.get(0).getOldValue() instanceof SignIn) {
                    signIns.add((SignIn) changes.get(0).getOldValue());
                }
            }
        });
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sign_in));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.sign_in_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.sign_in_password)).setText(password);
        // The positive button submits the typed user and password.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !signIns.isEmpty();
            }
        });
        return signIns.get(0);
    }

    @Test
    public void signsInFromTheMenuKeepsItOverARestartAndSignsOut() throws Exception {
        assertTrue(bannerShown(_activity));
        assertTrue(febreroOffers(_activity, "$2.99", false));
        // Entitled to Febrero alone, a folio already on screen: only its button changes.
        Path entitlements = new File(_server.getDataDir(), "entitlements.properties").toPath();
        // One line granting the February product id to the account, so only February's existing
        // cover changes, from its price to Download.
        Files.writeString(entitlements, "lector@elviajero.test=com.jalrevex.elviajero2014.issue201402\n");
        signIn(_activity, "lector@elviajero.test", "viajero2014");
        TestSupport.waitFor("Febrero to offer Download", () -> febreroOffers(_activity, "Download", true));
        _activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sign_out));
        // Also waiting for the model to be idle keeps the next sign-in from overlapping the
        // sign-out's own work.
        TestSupport.waitFor("Febrero to offer its price", () -> febreroOffers(_activity, "$2.99", false) && model().getCurrentStateChangingOperation() == null);

        // Restores the stock entitlements, under which the account also gets "Marzo 2014", a folio
        // the signed-out library does not list.
        Files.copy(Paths.get("stubs/data/entitlements.properties"), entitlements, StandardCopyOption.REPLACE_EXISTING);
        signIn(_activity, "lector@elviajero.test", "viajero2014");
        final LibraryActivity first = _activity;
        TestSupport.waitFor("the entitled folio", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LibraryActivityTest.shownFolios(first).contains("Marzo 2014");
            }
        });
        assertTrue(model().isSignedIn());
        assertFalse(bannerShown(first));

        // After the restart four folios must show, March first, and the sign-in must have been
        // kept.
        TestSupport.restart();
        final LibraryActivity activity = start(4);
        assertTrue(model().isSignedIn());
        assertFalse(bannerShown(activity));
        assertEquals(List.of("Marzo 2014", "Febrero 2014", "Enero 2014", "Especial 2014"), LibraryActivityTest.shownFolios(activity));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sign_out));
        // Signing out drops March back to three folios and shows the banner again.
        TestSupport.waitFor("the entitled folio to leave", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return LibraryActivityTest.shownFolios(activity).size() == 3 && bannerShown(activity);
            }
        });
        assertFalse(model().isSignedIn());
    }

    @Test
    public void refusedOrIncompleteCredentialsGiveAMessage() throws Exception {
        // A wrong password shows the sign_in_failed toast, and the operation's error message names
        // the 401 status.
        Operation<?> refused = signIn(_activity, "lector@elviajero.test", "wrong");
        TestSupport.waitFor("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(_activity.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.getThrowable().getMessage(), refused.getThrowable().getMessage().contains("401"));
        assertFalse(model().isSignedIn());
        assertTrue(bannerShown(_activity));

        // Clears the first toast so the next wait does not end on it.
        ShadowToast.reset();
        Operation<?> empty = signIn(_activity, "lector@elviajero.test", "");
        TestSupport.waitFor("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // -1: no response code, as no request went out.
        assertTrue(empty.getThrowable().getMessage(), empty.getThrowable().getMessage().contains("(-1, null)"));
        assertFalse(model().isSignedIn());
    }
}
