/*
 * Builds LibraryApi for the Dagger graph. get() constructs it with the bound LibraryModel, then
 * injectMembers hands it to the FolioApiService members binding so inherited injected fields are
 * set.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryApi$$InjectAdapter
        extends Binding<LibraryApi>
        implements MembersInjector<LibraryApi>, Provider<LibraryApi> {
    private Binding<LibraryModel> libraryModel;
    private Binding<FolioApiService> supertype;

    public LibraryApi$$InjectAdapter() {
        // Both keys are set and singleton is true, so the graph can create the instance and keeps
        // one.
        super("com.jalrevex.elviajero2014.jsapi.LibraryApi", "members/com.jalrevex.elviajero2014.jsapi.LibraryApi", true, LibraryApi.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.jalrevex.elviajero2014.library.model.LibraryModel", LibraryApi.class);
        // The members/ key asks only for FolioApiService's field injection, not a provider.
        supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.FolioApiService", LibraryApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The model is a construction dependency; the supertype is a members-injection one.
        getBindings.add(libraryModel);
        injectMembersBindings.add(supertype);
    }

    @Override
    public LibraryApi get() {
        LibraryApi result = new LibraryApi(libraryModel.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LibraryApi object) {
        supertype.injectMembers(object);
    }

}
