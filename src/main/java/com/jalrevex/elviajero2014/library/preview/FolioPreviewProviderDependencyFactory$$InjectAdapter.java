/*
 * Dagger binding that builds FolioPreviewProviderDependencyFactory in two steps: get calls the
 * constructor with six resolved dependencies, then injectMembers sets the helper field. attach
 * must run first to resolve all seven bindings. getDependencies reports the six constructor
 * bindings separately from the field binding, matching those two steps. Because the helper is only
 * set after the constructor returns, the constructor cannot use it, while instances returned by
 * get always have it.
 */
package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.distribution.DistributionService;
import com.jalrevex.elviajero2014.image.BitmapFactory;
import com.jalrevex.elviajero2014.persistence.ApplicationOpenHelper;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.FileUtils;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2014.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<FileUtils> fileUtils;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<StreamFactory> streamFactory;
  private Binding<DistributionService> distributionService;
  private Binding<ApplicationOpenHelper> helper;

  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's Singleton annotation.
    super("com.jalrevex.elviajero2014.library.preview.FolioPreviewProviderDependencyFactory", "members/com.jalrevex.elviajero2014.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    fileUtils = (Binding<FileUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.jalrevex.elviajero2014.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.jalrevex.elviajero2014.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    distributionService = (Binding<DistributionService>) linker.requestBinding("com.jalrevex.elviajero2014.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    // The helper is resolved like the others but is used only by injectMembers, not by the
    // constructor call.
    helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.jalrevex.elviajero2014.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * Adds the constructor bindings to {@code getBindings} and the field
   * bindings to {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(executor);
    getBindings.add(fileUtils);
    getBindings.add(bitmapFactory);
    getBindings.add(streamFactory);
    getBindings.add(distributionService);
    // The helper goes into the members set because it is assigned to a field rather than passed to
    // the constructor.
    injectMembersBindings.add(helper);
  }

  /**
   * Returns a fully-injected instance of this binding's type.
   */
  @Override
  public FolioPreviewProviderDependencyFactory get() {
    // Argument order must match the constructor's parameters: signal factory, executor, file
    // utils, bitmap factory, stream factory, distribution service.
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(signalFactory.get(), executor.get(), fileUtils.get(), bitmapFactory.get(), streamFactory.get(), distributionService.get());
    // Injecting before returning means callers never get the factory with an unset helper, which
    // createDiskCache hands to its record manager.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    // Assigns the field directly, which is why that field cannot be private.
    object._helper = helper.get();
  }

}
