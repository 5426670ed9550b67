package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2014.logging.LoggingService;
import com.jalrevex.elviajero2014.persistence.PersistenceManager;
import com.jalrevex.elviajero2014.utils.FileUtils;
import com.jalrevex.elviajero2014.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.jalrevex.elviajero2014.library.operation.ArticleParse}
 */
public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse> implements MembersInjector<ArticleParse> {
    // Field bindings.
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<StreamFactory> _streamFactory;
    private Binding<FileUtils> _fileUtils;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<LoggingService> _loggingService;

    // Superclasses.
    private Binding<Operation> supertype;

    /**
     * Creates a new binding to {@code ArticleParse}
     */
    public ArticleParse$$InjectAdapter() {
        // A null provider key and false make this a members-only binding: instances come from the
        // constructor and then get their fields injected.
        super(null, "members/com.jalrevex.elviajero2014.library.operation.ArticleParse", false, com.jalrevex.elviajero2014.library.operation.ArticleParse.class);
    }

    /**
     * Links {@code ArticleParse} to its dependencies.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.jalrevex.elviajero2014.foliomodel.parser.FolioXmlReader", com.jalrevex.elviajero2014.library.operation.ArticleParse.class);
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.jalrevex.elviajero2014.utils.factories.StreamFactory", com.jalrevex.elviajero2014.library.operation.ArticleParse.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.FileUtils", com.jalrevex.elviajero2014.library.operation.ArticleParse.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.jalrevex.elviajero2014.persistence.PersistenceManager", com.jalrevex.elviajero2014.library.operation.ArticleParse.class);
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.jalrevex.elviajero2014.logging.LoggingService", com.jalrevex.elviajero2014.library.operation.ArticleParse.class);
        // Requests the Operation members binding so that superclass fields are injected as well.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.jalrevex.elviajero2014.library.operation.Operation", com.jalrevex.elviajero2014.library.operation.ArticleParse.class, false, true);
    }

    /**
     * Gathers the bindings this binding depends on.
     *
     * @param getBindings A set which the method fills with the constructor parameter bindings.
     * @param injectMembersBindings A set which the method fills with the field and supertype bindings.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects all the instance fields and methods of the supplied {@code ArticleParse}.
     * This method is invoked when an instance is retrieved from the object graph. Implementations may invoke
     * each dependency's provider as required to fulfill this request.
     */
    @Override
    public void injectMembers(ArticleParse t) {
        t._folioXmlReader = _folioXmlReader.get();
        t._streamFactory = _streamFactory.get();
        t._fileUtils = _fileUtils.get();
        t._persistenceManager = _persistenceManager.get();
        t._loggingService = _loggingService.get();
        // Superclass members are injected after this class's fields.
        supertype.injectMembers(t);
    }
}
