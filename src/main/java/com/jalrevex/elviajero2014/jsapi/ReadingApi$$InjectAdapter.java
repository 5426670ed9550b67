/*
 * Builds ReadingApi for the Dagger graph. get() passes the bound FolioViewModel to the
 * constructor, then injectMembers delegates to the FolioApiService members binding for inherited
 * fields.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ReadingApi$$InjectAdapter
        extends Binding<ReadingApi>
        implements MembersInjector<ReadingApi>, Provider<ReadingApi> {
    private Binding<FolioViewModel> folioViewModel;
    private Binding<FolioApiService> supertype;

    public ReadingApi$$InjectAdapter() {
        // Both keys are set and singleton is true, so the graph can create ReadingApi and reuses
        // one instance.
        super("com.jalrevex.elviajero2014.jsapi.ReadingApi", "members/com.jalrevex.elviajero2014.jsapi.ReadingApi", true, ReadingApi.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.jalrevex.elviajero2014.folioview.model.FolioViewModel", ReadingApi.class);
        // Members-only request: FolioApiService supplies field injection, not construction.
        supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.jalrevex.elviajero2014.jsapi.FolioApiService", ReadingApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // FolioViewModel is needed for construction; the supertype is needed only for members
        // injection.
        getBindings.add(folioViewModel);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ReadingApi get() {
        ReadingApi result = new ReadingApi(folioViewModel.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ReadingApi object) {
        supertype.injectMembers(object);
    }

}
