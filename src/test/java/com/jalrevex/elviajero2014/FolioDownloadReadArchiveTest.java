/*
 * Robolectric tests of a folio's life in the library against a stub server. They download the
 * "Enero 2014" folio from its cover and read it after a restart. They archive it with a long press
 * and check that a download on a metered network asks first. They also check that an article with
 * a missing or broken Folio.xml is logged while the other articles still show. Each test starts on
 * Wi-Fi with the library shown and the cover found. Waits poll the cover's action button, whose
 * enabled state and text reflect the folio's state.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.jalrevex.elviajero2014.folioview.FolioViewActivity;
import com.jalrevex.elviajero2014.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2014.jsapi.ReadingApiMediator;
import com.jalrevex.elviajero2014.library.CoverView;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.utils.FileUtils;
import com.jalrevex.elviajero2014.utils.PreferencesService;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioDownloadReadArchiveTest {

    /**
     * Serves the catalog and folio files; a test can change its data directory before downloading.
     */
    @Rule
    public StubServerRule _server = new StubServerRule();

    private ActivityController<LibraryActivity> _controller;
    private LibraryActivity _library;
    private CoverView _enero;

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built, so the library starts on Wi-Fi; the metered test
        // switches to MOBILE later.
        network(ConnectivityManager.TYPE_WIFI);
        _controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        _library = _controller.get();
        TestSupport.waitFor("the covers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The assignment stores the found cover in _enero as soon as the covers exist.
                return (_enero = cover(_library.getWindow().getDecorView(), "Enero 2014")) != null;
            }
        });
    }

    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Installs a connected, available network of the given type, with subtype 0, as the active
        // one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static CoverView cover(View view, String number) {
        // Searches the view tree depth-first for the cover whose folio number matches; the first
        // match wins, and the result is null when there is none.
        if (view instanceof CoverView && ((CoverView) view).getFolio() != null && number.equals(((CoverView) view).getFolio().getFolioNumber())) {
            return (CoverView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CoverView found = cover(((ViewGroup) view).getChildAt(i), number);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Button action(CoverView cover) {
        return (Button) cover.findViewById(R.id.cover_action);
    }

    private void awaitAction(final String text) throws Exception {
        TestSupport.waitFor("the cover to offer " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button must be enabled as well, so a cover that already shows the text but
                // is still busy does not count yet.
                return action(_enero).isEnabled() && text.equals(action(_enero).getText().toString());
            }
        });
    }

    private File eneroDirectory() {
        // A new FileUtils on the application context resolves the same folio directory the app
        // uses.
        return new FileUtils(RuntimeEnvironment.getApplication()).getFolioDirectory(_enero.getFolio().getId());
    }

    private FolioViewActivity read() throws Exception {
        action(_enero).performClick();
        // The click starts the reader with an intent, and building the activity from that intent
        // opens the folio it names.
        FolioViewActivity reader = Robolectric.buildActivity(FolioViewActivity.class, shadowOf(_library).getNextStartedActivity()).setup().get();
        // Waits for the reader's background work, so its articles are in place before the
        // assertions.
        TestSupport.settle(TestSupport.<BackgroundExecutor>field(reader, "_executor"));
        return reader;
    }

    private static ViewGroup article(FolioViewActivity reader, int index) {
        return (ViewGroup) ((ViewGroup) reader.findViewById(R.id.folio_articles)).getChildAt(index);
    }

    private static Object clickAndTakeDialog(Button action, int button) {
        action.performClick();
        // Runs pending main-thread work so the dialog exists before it is taken.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // The dialog is returned so a test can later check, by identity, that no newer dialog
        // appeared.
        return dialog;
    }

    @Test
    public void downloadsOnWifiAndReadsAfterARestart() throws Exception {
        Button febrero = action(cover(_library.getWindow().getDecorView(), "Febrero 2014"));
        // A folio not yet bought shows its price and cannot be pressed.
        assertFalse(febrero.isEnabled());
        assertEquals("$2.99", febrero.getText().toString());

        action(_enero).performClick();
        awaitAction("Read");
        // The download has been unzipped into the folio directory.
        assertTrue(new File(eneroDirectory(), "01-portada/portada.png").isFile());

        // After the restart, the installed state has to come back from storage.
        TestSupport.restart();
        FolioViewActivity reader = read();
        Folio folio = TestSupport.<LibraryModel>field(reader, "_libraryModel").getFolios().get(_enero.getFolio().getId());
        assertEquals(1, folio.getInstalledVersion());
        // The reader's current folio is the same object as the library model's entry, so the two
        // share one model.
        assertSame(folio, TestSupport.<FolioViewModel>field(reader, "_folioViewModel").getCurrentFolio());
        ImageView image = (ImageView) article(reader, 0).getChildAt(0);
        // The image article shows a bitmap 600 pixels wide.
        assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        WebView web = (WebView) article(reader, 1).getChildAt(0);
        // The HTML article's WebView exposes the reading bridge and has loaded the article's page.
        assertTrue(shadowOf(web).getJavascriptInterface("nativeBridge") instanceof ReadingApiMediator);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("02-destinos/destinos.html"));
    }

    @Test
    public void longPressArchivesTheInstalledFolio() throws Exception {
        // Before the folio is installed, a long press is not handled.
        assertFalse(_enero.performLongClick());
        action(_enero).performClick();
        awaitAction("Read");

        assertTrue(_enero.performLongClick());
        awaitAction("Download");
        // Archiving deletes the content and stores -1 as the installed version.
        assertFalse(eneroDirectory().exists());
        assertEquals(-1, Folio.getDao().queryForId(_enero.getFolio().getId()).getInstalledVersion());
    }

    @Test
    public void onAMeteredNetworkAsksBeforeDownloading() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // Reads the same preferences file the app writes, to see the don't-warn flag.
        PreferencesService preferences = new PreferencesService(RuntimeEnvironment.getApplication());

        // Pressed just as the library pauses: with no activity to ask from, nothing starts.
        _controller.pause();
        action(_enero).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog was shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        _controller.resume();

        // Declining leaves the folio uninstalled.
        clickAndTakeDialog(action(_enero), AlertDialog.BUTTON_NEGATIVE);
        // Waits for the cover's background work, so any download that had started would have
        // finished before the checks.
        TestSupport.settle(TestSupport.<BackgroundExecutor>field(_enero, "_executor"));
        assertEquals(-1, _enero.getFolio().getInstalledVersion());
        assertFalse(eneroDirectory().exists());

        // Accepting downloads this once without remembering the choice, so the flag stays false.
        clickAndTakeDialog(action(_enero), AlertDialog.BUTTON_POSITIVE);
        awaitAction("Read");
        assertFalse(preferences.getBoolean(R.string.FLAG_NOT_MOBILE_WARN, false));
        // Archived again so the next click downloads again.
        _enero.performLongClick();
        awaitAction("Download");

        // The neutral button downloads and sets the flag that stops later warnings.
        Object dialog = clickAndTakeDialog(action(_enero), AlertDialog.BUTTON_NEUTRAL);
        awaitAction("Read");
        assertTrue(preferences.getBoolean(R.string.FLAG_NOT_MOBILE_WARN, false));
        _enero.performLongClick();
        awaitAction("Download");

        action(_enero).performClick();
        awaitAction("Read");
        // No new dialog appeared: the latest one is still the neutral-button dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anArticleWithAMissingOrBrokenFolioXmlIsLoggedAndTheOthersStillShow() throws Exception {
        // Deleted on the server before the download, so the installed article has no Folio.xml.
        new File(_server.getDataDir(), "folios/elviajero-2014-01/content/02-destinos/Folio.xml").delete();
        action(_enero).performClick();
        awaitAction("Read");

        FolioViewActivity reader = read();
        assertTrue(article(reader, 0).getChildAt(0) instanceof ImageView);
        // The failing article stays empty while the first article still shows its image.
        assertEquals(0, article(reader, 1).getChildCount());
        assertNotNull(issueLog("article=02-destinos event=VIEWER_ARTICLE_ERROR errorType=MISSING_DATA reason=CANNOT_LOAD_ARTICLE"));

        // A truncated document written into the installed copy makes loading fail at parsing
        // instead.
        Files.write(new File(eneroDirectory(), "02-destinos/Folio.xml").toPath(), "<folio><overlay".getBytes("UTF-8"));
        reader = read();
        assertTrue(article(reader, 0).getChildAt(0) instanceof ImageView);
        assertEquals(0, article(reader, 1).getChildCount());
        assertNotNull(issueLog("article=02-destinos event=VIEWER_ARTICLE_ERROR errorType=XML_PARSE"));
    }

    private static String issueLog(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FOLIO_PROCESSING")) {
            // Matches only issue-log lines for this folio that contain the part; returns null when
            // none does.
            if (item.msg.startsWith("Issue log: issue=elviajero-2014-01 ") && item.msg.contains(part)) {
                return item.msg;
            }
        }
        return null;
    }
}
