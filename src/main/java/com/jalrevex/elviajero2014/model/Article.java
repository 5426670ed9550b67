/*
 * Stands for an article folder whose id is its directory name, with a descriptor that only a
 * holder of the current modification key can replace. A state-changing operation registered here
 * receives that key. When such an operation completes the key is replaced, so keys handed out
 * earlier stop working.
 */
package com.jalrevex.elviajero2014.model;

import com.jalrevex.elviajero2014.library.operation.Operation;
import com.jalrevex.elviajero2014.library.operation.OperationOwner;
import com.jalrevex.elviajero2014.model.vo.ArticleDescriptor;
import com.jalrevex.elviajero2014.utils.ModificationKey;

import java.io.File;

/**
 * One article of an installed folio: the folder that holds its Folio.xml and assets.
 */
public class Article implements OperationOwner {

    private final Folio _folio;
    private final File _root;
    private ModificationKey _modificationKey = new ModificationKey();
    private ArticleDescriptor _descriptor = null;

    public Article(Folio folio, File root) {
        _folio = folio;
        _root = root;
    }

    public File getRoot() {
        return _root;
    }

    public String getId() {
        // Id is the last path element of the root, for example "a1" for a root folder named a1.
        return _root.getName();
    }

    public Folio getFolio() {
        return _folio;
    }

    public synchronized ArticleDescriptor getDescriptor() {
        return _descriptor;
    }

    public synchronized void updateWith(ModificationKey key, ArticleDescriptor descriptor) {
        //noinspection ObjectEquality
        if (key != _modificationKey) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _descriptor = descriptor;
    }

    @Override
    public synchronized void registerOperation(Operation<?> operation) {
        if (operation.isStateChanging()) {
            // Operations that are not state-changing get no key and so cannot call updateWith.
            // Nothing here limits how many state-changing operations hold the key at once.
            operation.provideKey(_modificationKey);
        }
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation) {
        if (operation.isStateChanging()) {
            // A new key object makes every key handed out before fail the check in updateWith.
            _modificationKey = new ModificationKey();
        }
    }
}
