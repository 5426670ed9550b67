package com.jalrevex.elviajero2014.library.model;

import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.library.operation.OperationManager;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.RenditionUtils;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.jalrevex.elviajero2014.library.model.LibraryViewModel}
 */
public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel> implements Provider<LibraryViewModel>, MembersInjector<LibraryViewModel> {
    // Parameter bindings
    private Binding<SignalFactory> parameter_signalFactory;
    /**
     * The LibraryModel is requested twice, once as a constructor argument and once as a field;
     * both come from the same key.
     */
    private Binding<LibraryModel> parameter_libraryModel;

    // Field bindings.
    private Binding<LibraryModel> field__libraryModel;
    private Binding<BackgroundExecutor> field__executor;
    private Binding<RenditionUtils> field__renditionUtils;
    private Binding<SettingsService> field__settingsService;
    private Binding<OperationManager> field__operationManager;

    /**
     * Creates a new binding to {@code LibraryViewModel}
     */
    public LibraryViewModel$$InjectAdapter() {
        // The true flag marks the binding as a singleton, which matches the @Singleton annotation
        // on the class.
        super("com.jalrevex.elviajero2014.library.model.LibraryViewModel", "members/com.jalrevex.elviajero2014.library.model.LibraryViewModel", true, com.jalrevex.elviajero2014.library.model.LibraryViewModel.class);
    }

    /**
     * Links {@code LibraryViewModel} to its dependencies.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Constructor parameters get their own bindings, separate from field bindings, so the
        // linker resolves both kinds.
        parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", com.jalrevex.elviajero2014.library.model.LibraryViewModel.class);
        parameter_libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.jalrevex.elviajero2014.library.model.LibraryModel", com.jalrevex.elviajero2014.library.model.LibraryViewModel.class);

        field__libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.jalrevex.elviajero2014.library.model.LibraryModel", com.jalrevex.elviajero2014.library.model.LibraryViewModel.class);
        field__executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor", com.jalrevex.elviajero2014.library.model.LibraryViewModel.class);
        field__renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.RenditionUtils", com.jalrevex.elviajero2014.library.model.LibraryViewModel.class);
        field__settingsService = (Binding<SettingsService>) linker.requestBinding("com.jalrevex.elviajero2014.configuration.SettingsService", com.jalrevex.elviajero2014.library.model.LibraryViewModel.class);
        field__operationManager = (Binding<OperationManager>) linker.requestBinding("com.jalrevex.elviajero2014.library.operation.OperationManager", com.jalrevex.elviajero2014.library.model.LibraryViewModel.class);
    }

    /**
     * Gathers the bindings this binding depends on.
     *
     * @param getBindings A set which the method fills with the constructor parameter bindings.
     * @param injectMembersBindings A set which the method fills with the field bindings.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The parameter bindings go in getBindings because get() needs them to construct the
        // instance.
        getBindings.add(parameter_signalFactory);
        getBindings.add(parameter_libraryModel);

        // Field bindings go in injectMembersBindings because injectMembers needs them on an
        // instance that already exists.
        injectMembersBindings.add(field__libraryModel);
        injectMembersBindings.add(field__executor);
        injectMembersBindings.add(field__renditionUtils);
        injectMembersBindings.add(field__settingsService);
        injectMembersBindings.add(field__operationManager);
    }

    /**
     * Returns a fully injected instance of {@code LibraryViewModel}. This method is invoked when an
     * instance is requested by the object graph. Implementations may invoke each dependency's provider as 
     * required to fulfill this request.
     */
    @Override
    public LibraryViewModel get() {
        // The fields were already set by the inject call inside the constructor; this call assigns
        // them a second time.
        LibraryViewModel result = new LibraryViewModel(parameter_signalFactory.get(), parameter_libraryModel.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects all the instance fields and methods of the supplied {@code LibraryViewModel}.
     * This method is invoked when an instance is retrieved from the object graph. Implementations may invoke
     * each dependency's provider as required to fulfill this request.
     */
    @Override
    public void injectMembers(LibraryViewModel t) {
        // Every listed field is overwritten, including any value set by the constructor's own
        // inject call.
        t._libraryModel = field__libraryModel.get();
        t._executor = field__executor.get();
        t._renditionUtils = field__renditionUtils.get();
        t._settingsService = field__settingsService.get();
        t._operationManager = field__operationManager.get();
    }
}
