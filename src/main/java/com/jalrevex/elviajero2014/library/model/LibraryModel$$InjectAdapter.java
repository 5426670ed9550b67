/*
 * Lets Dagger's runtime graph build LibraryModel and fill its fields without reflection. attach
 * looks up one binding per dependency from the linker, and getDependencies reports those bindings
 * split into constructor and field sets. get constructs the model from the two constructor
 * bindings and then calls injectMembers, which assigns the seven injected fields. attach must run
 * before get or injectMembers, because until then every binding field is null.
 */
package com.jalrevex.elviajero2014.library.model;

import com.jalrevex.elviajero2014.auth.AuthenticationProvider;
import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.library.operation.OperationFactory;
import com.jalrevex.elviajero2014.model.FolioFactory;
import com.jalrevex.elviajero2014.persistence.PersistenceManager;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.AssetUtils;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector} for {@code LibraryModel}.
 *
 * @see LibraryModel
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel>
    implements MembersInjector<LibraryModel>, Provider<LibraryModel> {

  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  /**
   * Requested under the same key as signalFactoryBinding but kept apart, because it feeds the
   * constructor argument and not the _signalFactory field.
   */
  private Binding<SignalFactory> constructorSignalFactoryBinding;

  public LibraryModel$$InjectAdapter() {
    // The first key is the one the model is provided under and the second is its members-injection
    // key; true marks the binding as a singleton, matching @Singleton on LibraryModel.
    super("com.jalrevex.elviajero2014.library.model.LibraryModel", "members/com.jalrevex.elviajero2014.library.model.LibraryModel", true, LibraryModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    constructorSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("com.jalrevex.elviajero2014.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("com.jalrevex.elviajero2014.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("com.jalrevex.elviajero2014.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("com.jalrevex.elviajero2014.model.FolioFactory", LibraryModel.class);
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.AssetUtils", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.jalrevex.elviajero2014.configuration.SettingsService", LibraryModel.class);
  }

  /**
   * Used internally to obtain dependencies for an instance of this class.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings because they are needed to create an instance;
    // field bindings go into injectMembersBindings because they are needed only to fill one in.
    getBindings.add(constructorSignalFactoryBinding);
    getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(signalFactoryBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(assetUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  /**
   * Returns a fully-injected instance of this class.
   */
  @Override public LibraryModel get() {
    // The constructor bindings are used first and the fields are set only afterwards, so
    // LibraryModel's constructor sees its two parameters but none of the field-injected members.
    LibraryModel result = new LibraryModel(constructorSignalFactoryBinding.get(), authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(LibraryModel object) {
    // Each call assigns every field again, so injecting an existing instance a second time
    // replaces its dependencies with whatever the bindings return now.
    object._persistenceManager = persistenceManagerBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._signalFactory = signalFactoryBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._assetUtils = assetUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }

}
