/*
 * Dagger binding that builds FolioPreviewProvider: attach looks up the three constructor
 * dependencies by key, getDependencies reports them to the graph, and get calls the constructor
 * with their current values. attach must run before get, because the binding fields stay null
 * until then.
 */
package com.jalrevex.elviajero2014.library.preview;

import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider> implements Provider<FolioPreviewProvider> {
  private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;

  public FolioPreviewProvider$$InjectAdapter() {
    // Passes the provide key, the members key, true so the graph treats the binding as a
    // singleton, and the class that requires it.
    super("com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider", "members/com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each lookup names FolioPreviewProvider as the requester, so a missing binding is reported
    // against it.
    dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("com.jalrevex.elviajero2014.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", FolioPreviewProvider.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
  }

  /**
   * Adds the bindings needed to construct an instance to {@code getBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(dependencyFactory);
    getBindings.add(signalFactory);
    getBindings.add(executor);
  }

  /**
   * Returns a fully-injected instance of this binding's type.
   */
  @Override
  public FolioPreviewProvider get() {
    // Arguments follow the constructor's parameter order; no fields are set afterwards, since this
    // adapter implements no members injector.
    FolioPreviewProvider result = new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
    return result;
  }

}
