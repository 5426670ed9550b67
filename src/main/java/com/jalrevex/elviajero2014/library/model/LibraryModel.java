/*
 * Holds the library state: folios and subscriptions loaded once from their DAOs into signaling
 * maps, the registered operations, the server's last-modified date and the active subscription.
 * Changes to the maps and the date need the current ModificationKey, which registerOperation hands
 * to the single state-changing operation and operationComplete replaces when that operation ends,
 * so any key handed out earlier stops working. update, signIn, signOut and subscribe create
 * operations through OperationFactory and start them on the background executor. Changes to
 * sign-in state, the current state-changing operation and subscription status go out as
 * PropertyChange lists on the changed signal.
 */
package com.jalrevex.elviajero2014.library.model;

import com.jalrevex.elviajero2014.auth.AuthenticationProvider;
import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.library.operation.LibraryUpdate;
import com.jalrevex.elviajero2014.library.operation.Operation;
import com.jalrevex.elviajero2014.library.operation.OperationFactory;
import com.jalrevex.elviajero2014.library.operation.OperationOwner;
import com.jalrevex.elviajero2014.library.operation.SignIn;
import com.jalrevex.elviajero2014.library.operation.SignOut;
import com.jalrevex.elviajero2014.library.operation.Subscribe;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.FolioFactory;
import com.jalrevex.elviajero2014.model.PropertyChange;
import com.jalrevex.elviajero2014.model.Subscription;
import com.jalrevex.elviajero2014.persistence.PersistenceManager;
import com.jalrevex.elviajero2014.purchasing.PurchasingService;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.signal.collection.SignalingHashMap;
import com.jalrevex.elviajero2014.signal.collection.SignalingMap;
import com.jalrevex.elviajero2014.utils.AssetUtils;
import com.jalrevex.elviajero2014.utils.ModificationKey;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryModel implements OperationOwner {

    @Inject BackgroundExecutor _executor;
    @Inject SettingsService _settingsService;

    @Inject AssetUtils _assetUtils;
    @Inject FolioFactory _folioFactory;
    @Inject SignalFactory _signalFactory;

    @Inject PersistenceManager _persistenceManager;
    @Inject OperationFactory _operationFactory;

    /**
     * validateKey compares this by reference, and operationComplete replaces it, so a key from a
     * finished operation never validates again.
     */
    protected ModificationKey _modificationKey = new ModificationKey();

    /**
     * Every registered operation by id, state-changing or not; operationComplete removes the
     * entry.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<>();
    protected Operation<?> _currentStateChangingOperation = null;

    /**
     * Serves both as the loaded flag and as the lock for the one-time load; it is set before
     * loading, so a failed load is never retried.
     */
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);
    private final SignalingHashMap<String,Folio> _folios = new SignalingHashMap<>();
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<>();

    private String _serverLastModifiedDate = null;

    /**
     * The subscription found with a null end date; while it is active, _subscriptionChangedHandler
     * is attached to its changed signal.
     */
    private Subscription _activeSubscription = null;
    // Signs out once a cancelled library update has been removed.
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> payload) {
            // _signOut checks the current state-changing operation again and does nothing if
            // another one has already taken its place.
            _signOut();
        }
    };

    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Subscription>> changes) {
            // Only an endDate change on the active subscription causes a recheck; any other
            // property change is ignored.
            for(PropertyChange<Subscription> change : changes)
                if (change.getPropertyName().equals("endDate")) {
                    refreshIsCurrentlySubscribed();
                }
        }
    };

    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean payload) {
            // The payload is taken as the new signed-in value and its negation as the old one.
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !payload, payload));
        }
    };

    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
    final AuthenticationProvider _authenticationProvider;

    @Inject public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider) {
        // Field-injected members are still null while the constructor runs, so only the two
        // parameters are used here.
        _changedSignal = signalFactory.createSignal();

        _authenticationProvider = authenticationProvider;
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }

    public SignalingMap<String, Folio> getFolios() {
        try {
            // Whether loading succeeds or fails, the caller gets the same map object, holding
            // whatever was loaded.
            return _getFolios();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }

        return _folios;
    }

    private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
        synchronized (_haveLoadedFolios) {
            // getAndSet(true) lets only the first caller load; later callers wait on the flag's
            // lock and then skip straight to returning the map.
            if (!_haveLoadedFolios.getAndSet(true)) {
                synchronized (this) {

                    try {
                        for (Folio folio : Folio.getDao()) {
                            // A folio stays if it should persist or has an installed version; for
                            // example, a folio with shouldPersist false and installed version -1
                            // is unpersisted and left out of the map.
                            if (folio.shouldPersist() || folio.getInstalledVersion() > -1) {
                                _folios.put(folio.getId(), folio);
                            } else {
                                folio.unpersist();
                            }
                        }
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                    }
                }
            }
        }

        return _folios;
    }

    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
        return _getSubscriptions();
    }

    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
        synchronized (_haveLoadedSubscriptions) {
            // Same one-time pattern as the folio load: the flag is set first, and a database error
            // leaves the map partly or wholly empty without a retry.
            if(!_haveLoadedSubscriptions.getAndSet(true)) {
                try {
                    synchronized (this) {

                        for (Subscription subscription : Subscription.getDao()) {
                            _subscriptions.put(subscription.getHashKey(), subscription);
                        }

                        // The nested _getSubscriptions call inside refresh finds the flag already
                        // set and returns the map without loading again.
                        refreshIsCurrentlySubscribed();
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                }
            }
        }

        return _subscriptions;
    }


    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Throws IllegalArgumentException unless the caller holds the current key; folios are keyed by
     * id, so a later duplicate in the list wins and an existing entry with that id is replaced.
     */
    public void addFolios(ModificationKey key, List<Folio> folios) {
        if(!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        try {
            Map<String, Folio> translatedFolios = new HashMap<>();
            for (Folio folio : folios) {
                translatedFolios.put(folio.getId(), folio);
            }

            // Forces the one-time database load before merging, so the additions go into a map
            // that has already been loaded.
            SignalingHashMap<String, Folio> _folios = _getFolios();
            synchronized (this) {
                _folios.putAll(translatedFolios);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void removeFolios(ModificationKey key, List<Folio> folios) {
        // Passes if the caller holds either the model's key or, failing that, a key every listed
        // folio accepts.
        boolean keyIsValid = validateKey(key);

        // Without the model's key, every folio must accept the key.
        if (!keyIsValid) {
            for(Folio folio : folios) {
                keyIsValid = folio.validateKey(key);
                if(!keyIsValid)
                    break;
            }
        }

        // With an empty list and no model key, the folio loop never runs, keyIsValid stays false
        // and the call throws.
        if (!keyIsValid) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        try {
            List<String> keys = new ArrayList<>();
            for(Folio folio : folios) {
                keys.add(folio.getId());
            }

            SignalingHashMap<String, Folio> _folios = _getFolios();
            synchronized (this) {
                _folios.removeAll(keys);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    /**
     * Same key rule as addFolios; subscriptions are keyed by their hash key, and the active
     * subscription is recomputed under the same lock right after merging.
     */
    public void addSubscriptions(ModificationKey key, List<Subscription> subscriptions) {
        if(!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        Map<Subscription.SubscriptionHashKey, Subscription> translatedSubscriptions = new HashMap<>();
        for (Subscription subscription : subscriptions) {
            translatedSubscriptions.put(subscription.getHashKey(), subscription);
        }

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = _getSubscriptions();
        synchronized(this) {
            _subscriptions.putAll(translatedSubscriptions);

            refreshIsCurrentlySubscribed();
        }
    }

    /**
     * Recomputes the active subscription after removal, so removing the open subscription clears
     * it and reports isCurrentlySubscribed as false.
     */
    public void removeSubscriptions(ModificationKey key, List<Subscription> subscriptions) {
        if(!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<Subscription.SubscriptionHashKey> keys = new ArrayList<>();
        for(Subscription subscription : subscriptions) {
            keys.add(subscription.getHashKey());
        }

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = _getSubscriptions();
        synchronized (this) {
            _subscriptions.removeAll(keys);

            refreshIsCurrentlySubscribed();
        }
    }

    /**
     * Returns null when another state-changing operation is current or when starting throws
     * DoubleStartException; otherwise returns the started update.
     */
    public LibraryUpdate update() {
        if (this.getCurrentStateChangingOperation() == null) {
            LibraryUpdate update = _operationFactory.createUpdate(this);

            try {
                update.start(_executor);
                return update;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return null;
    }

    public SignIn signIn(String username, String password) {
        if (this.getCurrentStateChangingOperation() == null) {
            SignIn signIn = _operationFactory.createSignIn(username, password, null);

            try {
                signIn.start(_executor);
                return signIn;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return null;
    }

    /**
     * With no state-changing operation, signs out at once. If a LibraryUpdate is running, it is
     * cancelled and sign-out is queued for when the update is removed, and null is returned. With
     * any other state-changing operation nothing happens and null is returned.
     */
    public SignOut signOut() {
        Operation<?> stateChangingOperation = this.getCurrentStateChangingOperation();

        if(stateChangingOperation == null) {
            return _signOut();
        } else if (stateChangingOperation instanceof LibraryUpdate) {
            ((LibraryUpdate) stateChangingOperation).getRemovedSignal().addOnce(_chainedSignOutHandler);
            stateChangingOperation.cancel();
        }

        return null;
    }

    private SignOut _signOut() {
        if (this.getCurrentStateChangingOperation() == null) {
            SignOut signOut = _operationFactory.createSignOut();

            try {
                signOut.start(_executor);
                return signOut;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return null;
    }

    /**
     * Unlike the other starters, this one still returns the created operation if starting throws
     * DoubleStartException; it returns null only when another state-changing operation is current.
     */
    public Subscribe subscribe(String productName, PurchasingService.PurchaseResponse response) {
        Subscribe subscribe = null;
        if (this.getCurrentStateChangingOperation() == null) {
            subscribe = _operationFactory.createSubscribe(this, productName, response);

            try {
                subscribe.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return subscribe;
    }

    public synchronized boolean validateKey(ModificationKey key) {
        // Reference identity and not equals; _modificationKey is set at construction and only ever
        // replaced by a new object, so a null key never matches.
        return key == _modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }
    
    @Override
    public synchronized void registerOperation(Operation<?> operation) {
        List<PropertyChange<LibraryModel>> changeList = null;

        // A second state-changing operation throws here, before it is added to _currentOperations.
        if (operation.isStateChanging()) {
            if (_currentStateChangingOperation == null) {
                _currentStateChangingOperation = operation;
                // Only the state-changing operation receives the key; other operations are just
                // tracked.
                operation.provideKey(_modificationKey);

                changeList = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
            } else {
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            }
        }

        _currentOperations.put(operation.getId(), operation);

        if (changeList != null) {
            // The change is dispatched only after the operation is in _currentOperations, and
            // still inside this synchronized method.
            _changedSignal.dispatch(changeList);
        }
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation) {
        _currentOperations.remove(operation.getId());

        //noinspection ObjectEquality
        if (_currentStateChangingOperation == operation) {
            _currentStateChangingOperation = null;
            // A fresh key makes the finished operation's key, and any copy of it, fail validateKey
            // from now on.
            _modificationKey = new ModificationKey();

            List<PropertyChange<LibraryModel>> changedItems = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);

            _changedSignal.dispatch(changedItems);
        }
    }

    public synchronized String getServerLastModifiedDate() {
        return _serverLastModifiedDate;
    }

    /**
     * Same key check as the map mutators; the write is synchronized to match
     * getServerLastModifiedDate.
     */
    public void setServerLastModifiedDate(ModificationKey key, String serverLastModifiedDate) {
        if(!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        synchronized (this) {
            _serverLastModifiedDate = serverLastModifiedDate;
        }
    }

    public boolean isSignedIn() {
        return _authenticationProvider.isAuthenticated();
    }

    public boolean isCurrentlySubscribed() {
        // Triggers the one-time subscription load first, since that load is what sets
        // _activeSubscription.
        if(!_haveLoadedSubscriptions.get()) {
            _getSubscriptions();
        }

        return _activeSubscription != null;
    }

    /**
     * Makes the first subscription found with a null end date the active one and moves the endDate
     * listener to it. If none is found, the listener is removed and _activeSubscription is
     * cleared. In either case, when it changes, isCurrentlySubscribed is reported with the
     * negation of the new value as the old one; for example, an active subscription whose end date
     * gets set is cleared and reported as true to false.
     */
    private void refreshIsCurrentlySubscribed() {
        boolean newIsSubscribed = false;
        boolean subscriptionChanged = false;
        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = _getSubscriptions();
        synchronized (this) {
            for (Subscription subscription : _subscriptions.values()) {
                if (subscription.getEndDate() == null) {
                    newIsSubscribed = true;
                    if (_activeSubscription != subscription) {
                        if (_activeSubscription != null) {
                            _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                        }

                        subscriptionChanged = true;
                        _activeSubscription = subscription;
                        _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
                    }
                    // Stops at the first open subscription, so only one subscription carries the
                    // listener at a time.
                    break;
                }
            }

            // The cleared subscription's changes no longer trigger a recheck.
            if(!newIsSubscribed && _activeSubscription != null) {
                _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                subscriptionChanged = true;
                _activeSubscription = null;
            }
        }

        // Dispatched after the synchronized block, so listeners run without this model's lock held
        // by this method.
        if(subscriptionChanged) {
            _changedSignal.dispatch(
                PropertyChange.createList(
                    this, "isCurrentlySubscribed",
                    !newIsSubscribed, newIsSubscribed
                )
            );
        }
    }

    public void persist() {
        try {
            // Copied under the lock that operations change the maps under, then written outside it.
            final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = _getSubscriptions();
            final SignalingHashMap<String, Folio> _folios = _getFolios();
            final List<Subscription> subscriptions;
            final List<Folio> folios;
            synchronized (this) {
                subscriptions = new ArrayList<>(_subscriptions.values());
                folios = new ArrayList<>(_folios.values());
            }

            // Subscriptions are written before folios, and the first SQLException skips every
            // write still to come.
            for(Subscription subscription : subscriptions){
                subscription.persist();
            }

            for(Folio folio : folios) {
                folio.persist();
            }

        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
        }
    }
}
