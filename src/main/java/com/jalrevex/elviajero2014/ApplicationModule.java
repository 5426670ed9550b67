/*
 * Supplies the running application as both Context and MainApplication, and exposes the
 * entitlement service as the AuthenticationProvider. The injects and staticInjections lists must
 * stay in step with ApplicationModule$$ModuleAdapter, which is what Dagger actually reads.
 * complete = false means this module alone need not satisfy every dependency, such as
 * EntitlementService.
 */
package com.jalrevex.elviajero2014;

import android.content.Context;

import com.jalrevex.elviajero2014.auth.AuthenticationProvider;
import com.jalrevex.elviajero2014.entitlement.EntitlementService;
import com.jalrevex.elviajero2014.folioview.FolioViewActivity;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.jsapi.JsApiMediator;
import com.jalrevex.elviajero2014.jsapi.LibraryApiMediator;
import com.jalrevex.elviajero2014.jsapi.ReadingApiMediator;
import com.jalrevex.elviajero2014.library.CoverGridView;
import com.jalrevex.elviajero2014.library.CoverView;
import com.jalrevex.elviajero2014.library.model.LibraryViewModel;
import com.jalrevex.elviajero2014.library.operation.ArticleParse;
import com.jalrevex.elviajero2014.library.operation.FolioArchive;
import com.jalrevex.elviajero2014.library.operation.FolioDownload;
import com.jalrevex.elviajero2014.library.operation.LibraryUpdate;
import com.jalrevex.elviajero2014.library.operation.SignIn;
import com.jalrevex.elviajero2014.library.operation.SignOut;
import com.jalrevex.elviajero2014.library.operation.Subscribe;
import com.jalrevex.elviajero2014.library.settings.SettingsActivity;
import com.jalrevex.elviajero2014.signal.collection.SignalingArrayList;
import com.jalrevex.elviajero2014.signal.collection.SignalingHashMap;
import com.jalrevex.elviajero2014.utils.ActivityLifecycleService;

import dagger.Module;
import dagger.Provides;

/**
 * The application graph. Classes with an @Inject constructor are bound by Dagger itself.
 */
@Module(
    injects = {
        LibraryActivity.class, FolioViewActivity.class, SettingsActivity.class,
        CoverGridView.class, CoverView.class,
        JsApiMediator.class, LibraryApiMediator.class, ReadingApiMediator.class,
        LibraryViewModel.class, BitmapFactory.class, ActivityLifecycleService.class,
        LibraryUpdate.class, SignIn.class, SignOut.class, Subscribe.class,
        FolioDownload.class, FolioArchive.class, ArticleParse.class
    },
    staticInjections = {SignalingArrayList.class, SignalingHashMap.class, BitmapFactory.class},
    library = true,
    complete = false
)
public class ApplicationModule {

    // Set once from MainApplication.onCreate and returned by both of the first two providers.
    private final MainApplication _application;

    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    @Provides
    Context provideContext() {
        return _application;
    }

    @Provides
    MainApplication provideMainApplication() {
        return _application;
    }

    // No separate object is built: the entitlement service itself serves as the authentication
    // provider. Anything that needs to know whether the user is authenticated talks to the same
    // object.
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}
