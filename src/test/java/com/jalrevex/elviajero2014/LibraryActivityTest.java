/*
 * Starts LibraryActivity against the stub server and waits until its grid shows the stub catalog.
 * It then checks that destroying the activity detaches the grid's handler from the shared
 * LibraryModel's change signal. shownFolios is also used by LibraryUpdateJobTest to read the
 * grid's contents.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.jalrevex.elviajero2014.library.CoverGridView;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.model.Folio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    /**
     * The folio numbers of the grid's rows, in order.
     */
    @SuppressWarnings("unchecked")
    static List<String> shownFolios(LibraryActivity activity) {
        // Rows come from the grid's adapter, so this reads what the adapter offers rather than
        // laid-out views.
        ListAdapter adapter = ((CoverGridView) activity.findViewById(R.id.library_grid)).getAdapter();
        List<String> folios = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only items that are a List of folios count as rows; any other item adds nothing to
            // the result.
            if (adapter.getItem(i) instanceof List) {
                for (Folio folio : (List<Folio>) adapter.getItem(i)) {
                    folios.add(folio.getFolioNumber());
                }
            }
        }
        return folios;
    }

    @Test
    public void startsThroughTheApplicationAndListsTheStubCatalog() throws Exception {
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        final LibraryActivity activity = controller.get();

        // The catalog loads in the background, so the test polls until three folios are shown
        // rather than asserting right after setup.
        TestSupport.waitFor("the catalog in the grid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownFolios(activity).size() == 3;
            }
        });
        // Signed out: the free and priced folios, newest first; the entitled-only one is left out.
        assertEquals(List.of("Febrero 2014", "Enero 2014", "Especial 2014"), shownFolios(activity));

        // Once the screen is gone, its grid no longer listens to the shared model.
        CoverGridView grid = (CoverGridView) activity.findViewById(R.id.library_grid);
        // Reaches private state through TestSupport.field: the grid's _libraryModel, then the
        // _handlers list of that model's changed signal.
        List<?> handlers = TestSupport.field(TestSupport.<LibraryModel>field(grid, "_libraryModel").getChangedSignal(), "_handlers");
        Object handler = TestSupport.field(grid, "_changeHandler");
        assertTrue(handlers.contains(handler));
        // The lifecycle is driven in order, pause then stop then destroy, and the handler must be
        // gone after destroy.
        controller.pause().stop().destroy();
        assertFalse(handlers.contains(handler));
    }
}
