/*
 * Screen that shows an installed folio as a vertical stack of articles. onCreate looks the folio
 * up by the id in the intent, marks it current in FolioViewModel, then adds an empty vertical
 * layout for each article folder, in sorted order, and starts an ArticleParse for it on the
 * background executor. When a parse finishes without error, that article's overlays are built into
 * its layout on the UI thread. onDestroy clears the current folio again.
 */
package com.jalrevex.elviajero2014.folioview;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.R;
import com.jalrevex.elviajero2014.content.delegates.IContentLifecycle;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2014.foliomodel.Overlay;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.jsapi.JsApiMediator;
import com.jalrevex.elviajero2014.jsapi.ReadingApiMediator;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.operation.ArticleParse;
import com.jalrevex.elviajero2014.library.operation.Operation;
import com.jalrevex.elviajero2014.model.Article;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.utils.FileUtils;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * The reading view: the installed folio's articles, one after another, each parsed from its
 * Folio.xml; image overlays are decoded, web overlays load in WebViews with the reading bridge.
 */
public class FolioViewActivity extends Activity
{
    /**
     * Intent extra with the id used to look the folio up in LibraryModel.
     */
    public static final String EXTRA_FOLIO_ID = "folioId";

    @Inject LibraryModel _libraryModel;
    @Inject FolioViewModel _folioViewModel;
    @Inject FileUtils _fileUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject BackgroundExecutor _executor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields, which the rest of onCreate uses.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setContentView(R.layout.activity_folio_view);

        final Folio folio = _libraryModel.getFolios().get(getIntent().getStringExtra(EXTRA_FOLIO_ID));
        _folioViewModel.setCurrentFolio(folio);

        final File[] articleRoots = _fileUtils.getFolioDirectory(folio.getId()).listFiles();
        // File sorts by path name, so folder "10" comes before "2" unless names are zero-padded.
        Arrays.sort(articleRoots);
        final LinearLayout articles = (LinearLayout)findViewById(R.id.folio_articles);
        for (File articleRoot : articleRoots)
        {
            final LinearLayout articleView = new LinearLayout(this);
            articleView.setOrientation(LinearLayout.VERTICAL);
            // The layout is added before its parse starts, so articles keep folder order even when
            // parses finish out of order.
            articles.addView(articleView);
            parse(new Article(folio, articleRoot), articleView);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clearing dispatches the model's change signal with this folio as the old value.
        _folioViewModel.setCurrentFolio(null);
        super.onDestroy();
    }

    private void parse(final Article article, final LinearLayout articleView)
    {
        final ArticleParse articleParse = new ArticleParse(article, false);
        // The operation is injected before it starts.
        MainApplication.getApplication().getApplicationGraph().inject(articleParse);
        articleParse.getWorkDoneSignal().add(new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(Operation<Void> operation)
            {
                // A failed parse leaves that article's layout empty.
                if (operation.getThrowable() == null)
                {
                    // The done signal may arrive off the UI thread, and views must be changed on
                    // it.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showArticle(article, articleView);
                        }
                    });
                }
            }
        });

        try
        {
            // A DoubleStartException is only logged, and the article stays empty.
            articleParse.start(_executor);
        }
        catch (Operation.DoubleStartException e)
        {
            DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, e, "Unexpected double start");
        }
    }

    private void showArticle(Article article, LinearLayout articleView)
    {
        for (Overlay overlay : article.getDescriptor().overlays)
        {
            if (overlay.type == Overlay.Type.IMAGE)
            {
                ImageView imageView = new ImageView(this);
                // Keeps the bitmap's aspect ratio when the image is scaled to the layout's width.
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(_bitmapFactory.decodeAssetWithoutBitmapPool(article, overlay, IContentLifecycle.LifecycleState.VISIBLE, overlay.asset, null).inBitmap);
                articleView.addView(imageView);
            }
            else
            {
                WebView webView = new WebView(this);
                webView.getSettings().setJavaScriptEnabled(true);
                // JavaScript is enabled so the page can reach the reading bridge registered under
                // JsApiMediator.JAVASCRIPT_INTERFACE_NAME.
                webView.addJavascriptInterface(new ReadingApiMediator(webView), JsApiMediator.JAVASCRIPT_INTERFACE_NAME);
                webView.loadUrl(overlay.asset.uri.toString());
                // Full width, and the overlay's height attribute as the height in pixels, so
                // height 600 gives a 600 px tall view.
                articleView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, overlay.asset.size.height));
            }
        }
    }
}
