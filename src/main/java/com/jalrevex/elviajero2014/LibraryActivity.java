/*
 * Shows the library either as an HTML page in a WebView with the JavaScript bridge, or as a native
 * cover grid, and drives LibraryModel. onCreate injects the fields, picks the view, subscribes to
 * the model's change signal and starts an update. onPause persists the model, and onDestroy
 * unsubscribes and stops preview caching. When a state-changing operation finishes, the change
 * handler posts onOperationComplete to the UI thread. That method shows a toast or starts a new
 * update, then refreshes the menu. Menu visibility depends on sign-in, on whether a grid exists,
 * and on purchasing availability and subscription.
 */
package com.jalrevex.elviajero2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toast;

import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.jsapi.JsApiMediator;
import com.jalrevex.elviajero2014.jsapi.LibraryApiMediator;
import com.jalrevex.elviajero2014.library.CoverAdapter;
import com.jalrevex.elviajero2014.library.CoverGridView;
import com.jalrevex.elviajero2014.library.PreviewCachingStrategyFactory;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.model.LibraryViewModel;
import com.jalrevex.elviajero2014.library.operation.Operation;
import com.jalrevex.elviajero2014.library.operation.SignIn;
import com.jalrevex.elviajero2014.library.operation.SignOut;
import com.jalrevex.elviajero2014.library.operation.Subscribe;
import com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2014.library.settings.SettingsActivity;
import com.jalrevex.elviajero2014.model.PropertyChange;
import com.jalrevex.elviajero2014.purchasing.PurchasingService;
import com.jalrevex.elviajero2014.purchasing.PurchasingServiceFactory;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.utils.AssetUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * The library: the native cover grid, or the HTML library when the assets hold one. It starts a
 * library update, and its menu searches, signs in and out, subscribes and opens the settings.
 */
public class LibraryActivity extends Activity {

    /**
     * These fields are filled by the inject call in onCreate and are null before it.
     */
    @Inject LibraryModel _libraryModel;
    @Inject LibraryViewModel _libraryViewModel;
    @Inject FolioPreviewProvider _folioPreviewProvider;
    @Inject PreviewCachingStrategyFactory _previewCachingStrategyFactory;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject SettingsService _settingsService;
    @Inject AssetUtils _assetUtils;

    /**
     * Stays null in HTML mode. The search item is hidden then, so the filter call in the query
     * listener runs only with the grid.
     */
    private CoverAdapter _adapter = null;

    /**
     * Reports each finished sign-in, sign-out and subscribe; a sign-in is followed by an update.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _modelChangedHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
            for (PropertyChange<LibraryModel> change : changes) {
                // A non-null old value of currentStateChangingOperation is an operation that has
                // just stopped being current, that is, one that finished. For example, a change
                // from a SignIn operation to another value yields onOperationComplete for that
                // SignIn.
                if (change.getPropertyName().equals("currentStateChangingOperation") && change.getOldValue() != null) {
                    final Operation<?> operation = (Operation<?>) change.getOldValue();
                    // Toasts and invalidateOptionsMenu need the UI thread. runOnUiThread runs the
                    // work at once if already on it, and posts it otherwise.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onOperationComplete(operation);
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before any field is used, and relies on MainApplication.onCreate
        // having built the graph.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (_assetUtils.isHtmlLibraryAvailable()) {
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // Page scripts reach LibraryApiMediator under the shared interface name.
            webView.addJavascriptInterface(new LibraryApiMediator(webView), JsApiMediator.JAVASCRIPT_INTERFACE_NAME);
            webView.loadUrl("file:///android_asset/library/index.html");
            setContentView(webView);
        } else {
            setContentView(R.layout.activity_library);
            CoverGridView gridView = (CoverGridView) findViewById(R.id.library_grid);
            _adapter = new CoverAdapter(this, _libraryViewModel, _folioPreviewProvider, _libraryViewModel.getDisplayableFolios());
            gridView.setAdapter(_adapter);
            // Hooks preview caching to the grid's scrolling cells.
            _previewCachingStrategyFactory.create(gridView);
        }

        // The handler is registered before the update starts, so no finished operation is missed.
        // onDestroy removes it; otherwise the model would keep calling into a destroyed activity.
        _libraryModel.getChangedSignal().add(_modelChangedHandler);
        // Shows the stored folios while the update runs.
        _libraryViewModel.updateDisplayableFoliosAsync();
        // This refreshes from the server, while the line above shows what is already stored.
        _libraryModel.update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisting whenever the activity leaves the foreground keeps the model saved even if the
        // process is killed afterwards.
        _libraryModel.persist();
    }

    @Override
    protected void onDestroy() {
        _libraryModel.getChangedSignal().remove(_modelChangedHandler);
        // Releases preview memory held for this activity's grid.
        _folioPreviewProvider.stopCachingAndClearMemoryCache();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is handled exactly like typing.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // The constraint is kept in the view model, and the adapter's filter applies it to
                // the current covers right away.
                _libraryViewModel.setFilterConstraint(text);
                _adapter.getFilter().filter(text);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean signedIn = _libraryModel.isSignedIn();
        menu.findItem(R.id.menu_search).setVisible(_adapter != null);
        menu.findItem(R.id.menu_sign_in).setVisible(!signedIn);
        menu.findItem(R.id.menu_sign_out).setVisible(signedIn);
        // Subscribe is shown only when a purchasing service exists and the account is not already
        // subscribed.
        menu.findItem(R.id.menu_subscribe).setVisible(
            _purchasingServiceFactory.getPurchasingService() != null && !_libraryModel.isCurrentlySubscribed());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_sign_in) {
            showAuthentication();
        } else if (id == R.id.menu_sign_out) {
            _libraryModel.signOut();
        } else if (id == R.id.menu_subscribe) {
            // The product id comes from settings.properties and is null if the key is absent.
            String productId = _settingsService.getString("SubscriptionProductId");
            PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
            // This item is only visible while the factory returns a service, so purchasingService
            // is expected to be non-null here. The purchase is started first, and its result is
            // handed to the model.
            _libraryModel.subscribe(productId, purchasingService.purchase(productId));
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The sign-in dialog: user name and password.
     */
    public void showAuthentication() {
        // A null root is fine here: the dialog owns the view.
        final View form = getLayoutInflater().inflate(R.layout.dialog_sign_in, null);
        new AlertDialog.Builder(this)
            .setTitle(R.string.sign_in)
            .setView(form)
            .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both fields are read when the button is clicked, not when the dialog opens.
                    _libraryModel.signIn(
                        ((EditText) form.findViewById(R.id.sign_in_user)).getText().toString(),
                        ((EditText) form.findViewById(R.id.sign_in_password)).getText().toString());
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * A failed sign-in shows a toast; a successful one starts a library update instead. A
     * subscribe toasts either outcome, and a sign-out only refreshes the menu. Any other
     * operation, for example a LibraryUpdate, returns before touching the menu.
     */
    private void onOperationComplete(Operation<?> operation) {
        boolean failed = operation.getThrowable() != null;
        if (operation instanceof SignIn) {
            if (failed) {
                Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
            } else {
                _libraryModel.update();
            }
        } else if (operation instanceof Subscribe) {
            Toast.makeText(this, failed ? R.string.subscribe_failed : R.string.subscribe_done, Toast.LENGTH_LONG).show();
        } else if (!(operation instanceof SignOut)) {
            return;
        }
        // Re-prepares the menu so the sign-in, sign-out and subscribe items follow the new state.
        invalidateOptionsMenu();
    }
}
