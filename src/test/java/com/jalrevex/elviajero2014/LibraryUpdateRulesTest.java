/*
 * Checks the rules of LibraryModel and LibraryViewModel without a server. The models come from the
 * application graph, and folios are built from attribute pairs by the model's FolioFactory. The
 * tests cover the display order of folios, which folios are displayable and how the filter narrows
 * them, and which modification keys the model accepts for changes.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.model.LibraryViewModel;
import com.jalrevex.elviajero2014.library.operation.LibraryUpdate;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.FolioFactory;
import com.jalrevex.elviajero2014.utils.ModificationKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateRulesTest {

    private LibraryViewModel _viewModel;
    private LibraryModel _model;
    private FolioFactory _factory;

    @Before
    public void createModels() throws Exception {
        _viewModel = MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class);
        _model = TestSupport.field(_viewModel, "_libraryModel");
        _factory = TestSupport.field(_model, "_folioFactory");
    }

    /**
     * A folio from catalog attributes given as name, value pairs.
     */
    private Folio folio(String id, String... attributes) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Attributes are read as name, value pairs; a name without a value overruns the array.
        for (int i = 0; i < attributes.length; i += 2) {
            map.put(attributes[i], attributes[i + 1]);
        }
        return _factory.createFolio(map);
    }

    private static List<String> ids(List<Folio> folios) {
        List<String> ids = new ArrayList<>();
        for (Folio folio : folios) {
            ids.add(folio.getId());
        }
        return ids;
    }

    @Test
    public void comparatorPutsNewestFirstThenTitleNumberAndStage() throws Exception {
        List<Folio> folios = Arrays.asList(
                folio("c", "date", "2014-01-01", "title", "b", "number", "2"),
                folio("d", "date", "2014-01-01", "title", "B", "number", "1"),
                folio("a", "date", "2014-02-01", "title", "B"),
                folio("e", "date", "2014-01-01", "title", "B", "number", "1", "stage", "true"),
                folio("f", "date", "2014-01-01", "title", "A"),
                folio("b", "title", "Z"));
        Collections.sort(folios, _viewModel._folioComparator);
        // b has no date and comes first, then a from February. Among the January folios, f with
        // title A leads. e and d share title B and number 1, and e's stage puts it before d. c,
        // with number 2, comes last.
        assertEquals(List.of("b", "a", "f", "e", "d", "c"), ids(folios));
    }

    @Test
    public void displayableFoliosAreTheVisibleOnesMatchingTheFilter() throws Exception {
        _model.addFolios(TestSupport.<ModificationKey>field(_model, "_modificationKey"), List.of(
                folio("free", "date", "2014-01-01", "title", "El Viajero", "number", "Enero", "free", "true"),
                folio("priced", "date", "2013-12-15", "title", "Guía de Playas", "price", "$1.99"),
                folio("entitled", "date", "2014-03-01", "number", "Marzo", "productId", "issue03", "entitlementType", "entitled"),
                folio("bare", "date", "2014-04-01", "number", "Abril Marzo", "productId", "issue04")));

        _viewModel.updateDisplayableFolios();
        // Newest first: entitled (March), then free (January), then priced (December). bare is
        // left out even though it has the newest date.
        assertEquals(List.of("entitled", "free", "priced"), ids(_viewModel.getDisplayableFolios()));
        // "PLAYAS" matches priced's title regardless of case, "marzo" matches entitled's number,
        // and "issue0" matches entitled's product id. bare never appears, even where it would also
        // match.
        String[][] filters = {{"PLAYAS", "priced"}, {"marzo", "entitled"}, {"issue0", "entitled"}};
        for (String[] filter : filters) {
            _viewModel.setFilterConstraint(filter[0]);
            _viewModel.updateDisplayableFolios();
            // The filter string is the assertion message, so a failure names the filter.
            assertEquals(filter[0], List.of(filter[1]), ids(_viewModel.getDisplayableFolios()));
        }
    }

    @Test
    public void onlyTheCurrentKeyOrTheFoliosOwnKeysChangeTheModel() throws Exception {
        // A fresh key that is not the model's, so every change made with it must be refused.
        final ModificationKey wrong = new ModificationKey();
        final List<Folio> folios = List.of(folio("free", "free", "true"));
        assertThrows(IllegalArgumentException.class, () -> _model.addFolios(wrong, folios));
        assertThrows(IllegalArgumentException.class, () -> _model.setServerLastModifiedDate(wrong, "1"));
        assertThrows(IllegalArgumentException.class, () -> _model.removeFolios(wrong, List.<Folio>of()));

        _model.addFolios(TestSupport.<ModificationKey>field(_model, "_modificationKey"), folios);
        // Removal is accepted with the folio's own key, not only with the model's key.
        _model.removeFolios(TestSupport.<ModificationKey>field(folios.get(0), "_modificationKey"), folios);
        assertFalse(_model.getFolios().containsKey("free"));

        // No server: the update fails, and its key is stale once it is done.
        LibraryUpdate update = _model.update();
        TestSupport.waitFor("the update", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _model.getCurrentStateChangingOperation() == null;
            }
        });
        // The finished update's key is stale, so adding with it must be refused.
        final ModificationKey stale = TestSupport.field(update, "_key");
        assertNotNull(stale);
        assertNotNull(update.getThrowable());
        assertThrows(IllegalArgumentException.class, () -> _model.addFolios(stale, folios));
    }
}
