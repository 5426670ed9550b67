/*
 * Catalog record of one issue, mapped to the "folios" table through ORMLite. It combines catalog
 * fields set by FolioFactory with the local installed version and persist flag. registerOperation
 * gives the current key to at most one running state-changing operation, setInstalledVersion
 * checks that key, and operationComplete drops the operation and replaces the key.
 * Installed-version and operation changes go out on the changed signal as one-element
 * PropertyChange lists, dispatched after the lock is released.
 */
package com.jalrevex.elviajero2014.model;

import com.jalrevex.elviajero2014.library.operation.Operation;
import com.jalrevex.elviajero2014.library.operation.OperationOwner;
import com.jalrevex.elviajero2014.persistence.PersistenceManager;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.ModificationKey;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * One issue of the library. Catalog data comes from the distribution server (FolioFactory); the
 * installed version is changed only by the folio's running state-changing operation, which holds
 * the folio's key.
 */
@DatabaseTable(tableName = "folios")
public class Folio implements OperationOwner {

    /**
     * The id is the primary key, so persist() updates the row with the same id instead of adding
     * another.
     */
    @DatabaseField(id = true)
    String id;
    @DatabaseField
    String productId;
    @DatabaseField
    String magazineTitle;
    @DatabaseField
    String folioNumber;
    @DatabaseField
    Date date;
    @DatabaseField
    int version;
    @DatabaseField
    String price;
    @DatabaseField
    boolean free;
    @DatabaseField
    String entitlementType;
    @DatabaseField
    boolean stage;
    /**
     * -1 when no content is installed.
     */
    @DatabaseField
    int installedVersion = -1;
    /**
     * False once the folio has left the catalog; such a folio is kept only while installed.
     */
    @DatabaseField
    boolean persist = true;

    private ModificationKey _modificationKey = new ModificationKey();
    private Operation<?> _currentStateChangingOperation = null;
    private final SignalFactory.SignalImpl<List<PropertyChange<Folio>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Folio>>>();

    /**
     * Package-private, so folios are built by FolioFactory in this package. ORMLite also needs a
     * no-argument constructor to build rows.
     */
    Folio() {
    }

    public static Dao<Folio, String> getDao() throws SQLException {
        return PersistenceManager.getDao(Folio.class);
    }

    public void persist() throws SQLException {
        getDao().createOrUpdate(this);
    }

    public void unpersist() throws SQLException {
        getDao().delete(this);
    }

    public boolean shouldPersist() {
        return persist;
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getMagazineTitle() {
        return magazineTitle;
    }

    public String getFolioNumber() {
        return folioNumber;
    }

    public Date getDate() {
        return date;
    }

    public int getVersion() {
        return version;
    }

    public String getPrice() {
        return price;
    }

    public boolean isFree() {
        return free;
    }

    public String getEntitlementType() {
        return entitlementType;
    }

    public boolean isStage() {
        return stage;
    }

    /**
     * Free, or entitled through the signed-in account.
     */
    public boolean isViewable() {
        // With free false, a null or empty entitlementType gives false.
        return free || !Strings.isNullOrEmpty(entitlementType);
    }

    public synchronized int getInstalledVersion() {
        return installedVersion;
    }

    /**
     * The key check and the swap are two separate locked steps. The signal is sent after the lock
     * is released, so listeners run without holding the folio's lock.
     */
    public void setInstalledVersion(ModificationKey key, int installedVersion) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        int oldVersion;
        synchronized (this) {
            // The old value is read under the same lock as the write, so the event's pair matches.
            // For example, a change from 3 to 5 sends ("installedVersion", 3, 5).
            oldVersion = this.installedVersion;
            this.installedVersion = installedVersion;
        }
        _changedSignal.dispatch(PropertyChange.createList(this, "installedVersion", oldVersion, installedVersion));
    }

    /**
     * True when the catalog gives both folios the same data.
     */
    public boolean hasSameCatalogData(Folio other) {
        // Compares every catalog field except id; installedVersion and persist are ignored.
        // Objects.equal treats two nulls as equal.
        return Objects.equal(productId, other.productId) && Objects.equal(magazineTitle, other.magazineTitle)
                && Objects.equal(folioNumber, other.folioNumber) && Objects.equal(date, other.date)
                && version == other.version && Objects.equal(price, other.price) && free == other.free
                && Objects.equal(entitlementType, other.entitlementType) && stage == other.stage;
    }

    public Signal<List<PropertyChange<Folio>>> getChangedSignal() {
        return _changedSignal;
    }

    public synchronized boolean validateKey(ModificationKey key) {
        // Identity comparison against the current key object.
        return key == _modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    /**
     * One state-changing operation at a time, as in LibraryModel; only it gets the key.
     */
    @Override
    public void registerOperation(Operation<?> operation) {
        if (!operation.isStateChanging()) {
            return;
        }
        synchronized (this) {
            // A second state-changing operation is rejected with an exception, and the first stays
            // registered.
            if (_currentStateChangingOperation != null) {
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            }
            _currentStateChangingOperation = operation;
            // Provided under the lock, so the operation gets the key that is current when it
            // becomes registered.
            operation.provideKey(_modificationKey);
        }
        _changedSignal.dispatch(PropertyChange.createList(this, "currentStateChangingOperation", null, operation));
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        synchronized (this) {
            //noinspection ObjectEquality
            if (_currentStateChangingOperation != operation) {
                // Completion of any other operation, including one that is not state-changing,
                // changes nothing and sends no signal.
                return;
            }
            _currentStateChangingOperation = null;
            // Replacing the key makes the finished operation's key fail validateKey.
            _modificationKey = new ModificationKey();
        }
        _changedSignal.dispatch(PropertyChange.createList(this, "currentStateChangingOperation", operation, null));
    }

    /**
     * A copy with changed catalog data is not equal, so the lists shown on screen see it change.
     */
    @Override
    public boolean equals(Object other) {
        // Two folios with the same id but, for example, different prices are unequal yet share a
        // hash code, which still meets the equals and hashCode contract. Local state does not
        // affect equality.
        return other instanceof Folio && Objects.equal(id, ((Folio) other).id) && hasSameCatalogData((Folio) other);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which stays consistent because equal folios always have equal ids.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
