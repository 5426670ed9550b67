/*
 * Checks that a web overlay inside the reader gets the reading-side services and the folio being
 * read, and that switching folios reaches it. Setup downloads the January folio through the
 * library model's own operation factory and executor, then waits until it is installed. It then
 * opens the reader on that folio and wraps the overlay's view in an ApiMediatorPage named
 * "Reading". The test reads the service paths from the last _initialize message, then the
 * readingService update before and after the view model changes folio.
 */
package com.jalrevex.elviajero2014;

import static com.jalrevex.elviajero2014.ApiMediatorPage.values;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.jalrevex.elviajero2014.folioview.FolioViewActivity;
import com.jalrevex.elviajero2014.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.operation.OperationFactory;
import com.jalrevex.elviajero2014.model.Folio;

import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingApiMediatorBridgeTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    private LibraryModel _libraryModel;
    private FolioViewModel _folioViewModel;
    private ApiMediatorPage _page;

    @Before
    public void setUp() throws Exception {
        _libraryModel = TestSupport.field(ApiMediatorPage.openLibrary(), "_libraryModel");
        final Folio folio = _libraryModel.getFolios().get("elviajero-2014-01");
        ((OperationFactory) TestSupport.field(_libraryModel, "_operationFactory")).createFolioDownload(folio).start(TestSupport.field(_libraryModel, "_executor"));
        TestSupport.waitFor("the download", () -> folio.getInstalledVersion() == 1 && folio.getCurrentStateChangingOperation() == null);
        FolioViewActivity reader = Robolectric.buildActivity(FolioViewActivity.class,
                new Intent().putExtra(FolioViewActivity.EXTRA_FOLIO_ID, "elviajero-2014-01")).setup().get();
        _folioViewModel = TestSupport.field(reader, "_folioViewModel");
        // The second child of folio_articles is the web article; its overlay is added later, so
        // the wait needs exactly one child before that child is wrapped.
        final ViewGroup webArticle = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.folio_articles)).getChildAt(1);
        TestSupport.waitFor("the web overlay", () -> webArticle.getChildCount() == 1);
        _page = new ApiMediatorPage(webArticle.getChildAt(0), "Reading");
    }

    @Test
    public void webOverlayGetsTheReadingServicesAndTheCurrentFolio() throws Exception {
        assertEquals(Set.of("readingService", "folioDataService", "transactionService", "dialogService", "deviceService",
                "configurationService", "analyticsService"), values(_page.last("_initialize"), "path"));
        assertEquals("elviajero-2014-01", _page.update("readingService").getJSONObject("currentFolio").getString("id"));
        _folioViewModel.setCurrentFolio(_libraryModel.getFolios().get("elviajero-2014-02"));
        // After setCurrentFolio the page gets a new readingService message, and await waits for
        // one carrying currentFolio, whose id must now be the February folio.
        assertEquals("elviajero-2014-02", _page.await("readingService", "currentFolio", null).getJSONObject("currentFolio").getString("id"));
    }
}
