/*
 * Runs the library update job against the stub server. Before each test, the activity is started,
 * the model and its executor are taken from private fields, and the test waits for the update
 * started at launch. awaitUpdate waits until the model has no current operation and then settles
 * the executor, so follow-up work is done before assertions. The tests cover the first screen and
 * its column count by width, the not-modified case, catalog changes with installed folios kept, a
 * restart loading stored folios, and a server failure.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalrevex.elviajero2014.library.CoverGridView;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.model.LibraryViewModel;
import com.jalrevex.elviajero2014.library.operation.LibraryUpdate;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.FolioFactory;
import com.jalrevex.elviajero2014.utils.ModificationKey;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateJobTest {

    /**
     * Folio ids in the stub server's catalog.
     */
    private static final String ENERO = "elviajero-2014-01", FEBRERO = "elviajero-2014-02", PLAYAS = "guia-playas-2014";

    @Rule
    public StubServerRule _server = new StubServerRule();

    private LibraryActivity _activity;
    private LibraryModel _model;
    private BackgroundExecutor _executor;

    @Before
    public void startLibrary() throws Exception {
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _model = TestSupport.field(_activity, "_libraryModel");
        _executor = TestSupport.field(_model, "_executor");
        awaitUpdate();
    }

    private void awaitUpdate() throws Exception {
        TestSupport.waitFor("the update", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _model.getCurrentStateChangingOperation() == null;
            }
        });
        // Settling after the operation clears lets background work queued by the update finish
        // before the test asserts.
        TestSupport.settle(_executor);
    }

    private LibraryUpdate update() throws Exception {
        LibraryUpdate update = _model.update();
        awaitUpdate();
        return update;
    }

    private Folio folio(String id) {
        return _model.getFolios().get(id);
    }

    private void install(String id) throws Exception {
        // Marks a folio installed at version 1, using the folio's own modification key.
        folio(id).setInstalledVersion(TestSupport.<ModificationKey>field(folio(id), "_modificationKey"), 1);
    }

    @Test
    public void firstStartShowsTheSignedOutCatalogNewestFirstInColumnsByWidth() throws Exception {
        assertEquals(List.of("Febrero 2014", "Enero 2014", "Especial 2014"), LibraryActivityTest.shownFolios(_activity));
        // The model holds four folios, but only three are shown while signed out.
        assertEquals(4, _model.getFolios().size());
        CoverGridView grid = (CoverGridView) _activity.findViewById(R.id.library_grid);
        // Three folios in two rows at the starting width means more than one column. At 450 dp in
        // landscape, below, all three must fit one row.
        assertEquals(2, grid.getAdapter().getCount() - grid.getHeaderViewsCount());

        RuntimeEnvironment.setQualifiers("+land");
        // Pixels per dp are taken from xdpi, so 450 dp is sized for this display.
        float dp = _activity.getResources().getDisplayMetrics().xdpi / 160f;
        grid.measure(View.MeasureSpec.makeMeasureSpec((int) (450 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(1, grid.getAdapter().getCount() - grid.getHeaderViewsCount());
    }

    @Test
    public void catalogChangesShowAfterNotModifiedAndInstalledFoliosStay() throws Exception {
        install(ENERO);
        install(FEBRERO);
        File folios = new File(_server.getDataDir(), "folios");
        File febrero = new File(folios, FEBRERO + "/folio.properties");
        // The price is edited but the file's old modification time is put back. The server then
        // reports the catalog as unmodified, so the same Folio object and the old price of $2.99
        // stay.
        long modified = febrero.lastModified();
        Files.writeString(febrero.toPath(), Files.readString(febrero.toPath()).replace("$2.99", "$3.50"));
        febrero.setLastModified(modified);
        Folio before = folio(FEBRERO);

        assertNull(update().getThrowable());
        assertSame(before, folio(FEBRERO));
        assertEquals("$2.99", folio(FEBRERO).getPrice());

        // Adds an April folio and deletes the Enero and Playas folders. Reverse path order deletes
        // files before their folders. The folios folder's time is then moved ahead so the catalog
        // counts as changed.
        File abril = new File(folios, "elviajero-2014-04");
        abril.mkdir();
        Files.writeString(new File(abril, "folio.properties").toPath(), "number=Abril 2014\ndate=2014-04-01\nfree=true\n");
        for (String gone : new String[] {ENERO, PLAYAS}) {
            try (Stream<Path> files = Files.walk(new File(folios, gone).toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        folios.setLastModified(System.currentTimeMillis() + 10000);

        assertNull(update().getThrowable());
        // Enero is gone from the server but stays shown, because it is installed, and it is marked
        // not to persist. Playas, which is not installed, is removed. Febrero takes the new price
        // and keeps its installed version.
        assertEquals(List.of("Abril 2014", "Febrero 2014", "Enero 2014"), LibraryActivityTest.shownFolios(_activity));
        assertFalse(_model.getFolios().containsKey(PLAYAS));
        assertFalse(folio(ENERO).shouldPersist());
        assertEquals(1, folio(ENERO).getInstalledVersion());
        assertEquals("$3.50", folio(FEBRERO).getPrice());
        assertEquals(1, folio(FEBRERO).getInstalledVersion());
    }

    @Test
    public void restartLoadsTheStoredFoliosBeforeAnyUpdate() throws Exception {
        install(ENERO);
        // Stores the model with Enero installed, then stores Febrero with installed version -1 and
        // Playas with installed version 2.
        _model.persist();
        FolioFactory factory = TestSupport.field(_model, "_folioFactory");
        factory.createFolio(folio(FEBRERO), -1, null, false).persist();
        factory.createFolio(folio(PLAYAS), 2, null, false).persist();

        TestSupport.restart();
        LibraryModel model = TestSupport.field(MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class), "_libraryModel");
        // No update is running right after the restart, so the folios below come from storage.
        assertNull(model.getCurrentStateChangingOperation());
        assertEquals(Set.of(ENERO, "elviajero-2014-03", PLAYAS), model.getFolios().keySet());
        assertEquals(1, model.getFolios().get(ENERO).getInstalledVersion());
        assertEquals(2, model.getFolios().get(PLAYAS).getInstalledVersion());
        // Febrero, stored with version -1, is not in the store after the restart.
        assertNull(Folio.getDao().queryForId(FEBRERO));
    }

    @Test
    public void serverDownEndsTheUpdateWithItsThrowableAndKeepsTheGrid() throws Exception {
        _server.stop();
        LibraryUpdate update;
        // While the model's monitor is held, the first update is still current, so the second call
        // must return null.
        synchronized (_model) {
            update = _model.update();
            assertNull(_model.update());
        }
        awaitUpdate();
        // With the server down, the update ends with an IOException, and the grid and model keep
        // their four folios.
        assertTrue(update.getThrowable() instanceof IOException);
        assertEquals(List.of("Febrero 2014", "Enero 2014", "Especial 2014"), LibraryActivityTest.shownFolios(_activity));
        assertEquals(4, _model.getFolios().size());
    }
}
