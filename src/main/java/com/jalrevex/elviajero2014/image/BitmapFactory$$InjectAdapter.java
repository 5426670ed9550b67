/*
 * Wires the six service dependencies of BitmapFactory through the dependency graph. attach() must
 * run first so that each field holds a resolved binding. getDependencies() then reports all of
 * them as member-injection needs, and injectMembers() copies each binding's current value into the
 * matching field of the target instance. get() builds a BitmapFactory with its no-argument
 * constructor and fills it through injectMembers().
 */
package com.jalrevex.elviajero2014.image;

import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.content.MemoryManager;
import com.jalrevex.elviajero2014.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2014.utils.BitmapUtils;
import com.jalrevex.elviajero2014.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger's tools.
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory> implements MembersInjector<BitmapFactory>, Provider<BitmapFactory> {
  /**
   * Each field stays null until attach() runs, so get() or injectMembers() called before linking
   * throws a NullPointerException.
   */
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<FolioViewModel> _model;
  private Binding<MemoryManager> _memoryManager;

  public BitmapFactory$$InjectAdapter() {
    // The first key serves provision and the second serves member injection; true marks the
    // binding as a singleton, matching the class's @Singleton.
    super("com.jalrevex.elviajero2014.image.BitmapFactory", "members/com.jalrevex.elviajero2014.image.BitmapFactory", true, BitmapFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // The casts are unchecked because the linker returns untyped bindings; each key must match the
    // fully qualified name bound in the graph.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.FileUtils", BitmapFactory.class);
    _settingService = (Binding<SettingsService>) linker.requestBinding("com.jalrevex.elviajero2014.configuration.SettingsService", BitmapFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.BitmapUtils", BitmapFactory.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.jalrevex.elviajero2014.image.BitmapPool", BitmapFactory.class);
    _model = (Binding<FolioViewModel>) linker.requestBinding("com.jalrevex.elviajero2014.folioview.model.FolioViewModel", BitmapFactory.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.jalrevex.elviajero2014.content.MemoryManager", BitmapFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the member-injection set and none into getBindings, because the
    // constructor takes no parameters and only fields are injected.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_model);
    injectMembersBindings.add(_memoryManager);
  }

  @Override
  public BitmapFactory get() {
    // The instance is built with the plain constructor first, and its fields are filled only
    // afterwards.
    BitmapFactory result = new BitmapFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BitmapFactory object) {
    // The field order here has no effect on the result, because no field read depends on another.
    object._fileUtils = _fileUtils.get();
    object._settingService = _settingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._bitmapPool = _bitmapPool.get();
    object._model = _model.get();
    object._memoryManager = _memoryManager.get();
  }
}
