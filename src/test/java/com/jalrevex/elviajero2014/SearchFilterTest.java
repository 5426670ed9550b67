/*
 * Drives the library's search view and checks which folio titles the grid shows, and in what
 * order. Setup builds the activity, creates its options menu into a RoboMenu to reach the
 * SearchView action view, and waits for the full three-folio grid before any query is typed.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;

import android.widget.SearchView;

import com.jalrevex.elviajero2014.library.model.LibraryViewModel;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    private LibraryActivity _activity;
    private SearchView _search;

    @Before
    public void setUp() throws Exception {
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(_activity);
        _activity.onCreateOptionsMenu(menu);
        _search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        search(null, List.of("Febrero 2014", "Enero 2014", "Especial 2014"));
    }

    /**
     * A null text skips setQuery, so the call only waits for the grid. The shown list must match
     * in order, since List.equals compares element by element; setQuery with false sets the text
     * without submitting it.
     */
    private void search(String text, final List<String> shown) throws Exception {
        if (text != null) {
            _search.setQuery(text, false);
        }
        TestSupport.waitFor("the grid to show " + shown, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LibraryActivityTest.shownFolios(_activity).equals(shown);
            }
        });
    }

    @Test
    public void searchFindsElViajeroAndClearingBringsAllBack() throws Exception {
        // "playas" matches only the special issue and "via" matches all three; the shared
        // LibraryViewModel keeps the last query text as its filter constraint, and an empty query
        // brings all three titles back.
        search("playas", List.of("Especial 2014"));
        search("via", List.of("Febrero 2014", "Enero 2014", "Especial 2014"));
        assertEquals("via", MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class).getFilterConstraint());
        search("playas", List.of("Especial 2014"));
        search("", List.of("Febrero 2014", "Enero 2014", "Especial 2014"));
    }
}
