/*
 * Registers ApplicationModule's three provider methods with Dagger's object graph. The constructor
 * hands Dagger the injectable member keys and the static-injection classes. getBindings then adds
 * one binding per provided type, keyed by its fully qualified name, and each binding's get calls
 * the matching method on the one module instance. Only the AuthenticationProvider binding has a
 * dependency. Dagger's linker must call its attach, which requests the EntitlementService binding,
 * before get can use it. Every binding is NOT_SINGLETON, so each get calls the module method
 * again.
 */
package com.jalrevex.elviajero2014;

import android.content.Context;

import com.jalrevex.elviajero2014.auth.AuthenticationProvider;
import com.jalrevex.elviajero2014.entitlement.EntitlementService;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.signal.collection.SignalingArrayList;
import com.jalrevex.elviajero2014.signal.collection.SignalingHashMap;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger loads {@code ApplicationModule} only through this adapter, written by hand in the manner of
 * the generated ones, since Dagger's annotation processor does not run.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  // Injectable types are listed by their members keys; keep this in step with the module's injects.
  private static final String[] INJECTS = {
      "members/com.jalrevex.elviajero2014.LibraryActivity",
      "members/com.jalrevex.elviajero2014.folioview.FolioViewActivity",
      "members/com.jalrevex.elviajero2014.library.settings.SettingsActivity",
      "members/com.jalrevex.elviajero2014.library.CoverGridView",
      "members/com.jalrevex.elviajero2014.library.CoverView",
      "members/com.jalrevex.elviajero2014.jsapi.JsApiMediator",
      "members/com.jalrevex.elviajero2014.jsapi.LibraryApiMediator",
      "members/com.jalrevex.elviajero2014.jsapi.ReadingApiMediator",
      "members/com.jalrevex.elviajero2014.library.model.LibraryViewModel",
      "members/com.jalrevex.elviajero2014.image.BitmapFactory",
      "members/com.jalrevex.elviajero2014.utils.ActivityLifecycleService",
      "members/com.jalrevex.elviajero2014.library.operation.LibraryUpdate",
      "members/com.jalrevex.elviajero2014.library.operation.SignIn",
      "members/com.jalrevex.elviajero2014.library.operation.SignOut",
      "members/com.jalrevex.elviajero2014.library.operation.Subscribe",
      "members/com.jalrevex.elviajero2014.library.operation.FolioDownload",
      "members/com.jalrevex.elviajero2014.library.operation.FolioArchive",
      "members/com.jalrevex.elviajero2014.library.operation.ArticleParse",
  };
  private static final Class<?>[] STATIC_INJECTIONS = { SignalingArrayList.class, SignalingHashMap.class, BitmapFactory.class };
  /**
   * Empty, because the module includes no other modules.
   */
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    // Not overriding, not complete, a library module: the same flags as the @Module annotation.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * One provides binding per {@code @Provides} method of the module.
   */
  @Override
  public void getBindings(BindingsGroup bindings, ApplicationModule module) {
    // The keys are bare type names with no qualifier, so they must equal what injecting code asks
    // for. Context and MainApplication both resolve to the same application object.
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.jalrevex.elviajero2014.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.jalrevex.elviajero2014.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
  }

  /**
   * Binds Context. It has no dependencies, so it needs no attach or getDependencies.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      // The last two strings name the module and method this binding stands for. setLibrary(true)
      // lets the binding go unused without failing Dagger's graph check.
      super("android.content.Context", NOT_SINGLETON, "com.jalrevex.elviajero2014.ApplicationModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // The binding caches nothing, so each request calls the module again; the module returns its
      // stored application every time.
      return module.provideContext();
    }
  }

  public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      // Same shape as the Context binding, but keyed by the concrete application class.
      super("com.jalrevex.elviajero2014.MainApplication", NOT_SINGLETON, "com.jalrevex.elviajero2014.ApplicationModule", "provideMainApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MainApplication get() {
      return module.provideMainApplication();
    }
  }

  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider> implements Provider<AuthenticationProvider> {
    private final ApplicationModule module;
    /**
     * Null until attach runs; get must not be called before the linker has attached this binding.
     */
    private Binding<EntitlementService> entitlementService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      super("com.jalrevex.elviajero2014.auth.AuthenticationProvider", NOT_SINGLETON, "com.jalrevex.elviajero2014.ApplicationModule", "provideAuthenticationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Passing ApplicationModule.class names the requester in Dagger's errors. The cast is
      // unchecked because the linker returns an untyped binding.
      entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.jalrevex.elviajero2014.entitlement.EntitlementService", ApplicationModule.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets Dagger link and check EntitlementService along with this
      // binding. Nothing goes into injectMembersBindings because no members are injected here.
      getBindings.add(entitlementService);
    }

    @Override
    public AuthenticationProvider get() {
      // The dependency is fetched through its own binding on every call, then passed to the module
      // method.
      return module.provideAuthenticationProvider(entitlementService.get());
    }
  }
}
