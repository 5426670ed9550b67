/*
 * Dagger 1 members injector for CoverGridView, run by the view's constructors through the
 * application graph. attach resolves bindings for DeviceUtils, SettingsService, LibraryModel and
 * AssetUtils, and getDependencies lists them as members-injection dependencies. injectMembers
 * assigns each binding's instance to the matching package-private field. No superclass binding is
 * requested.
 */
package com.jalrevex.elviajero2014.library;

import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.utils.AssetUtils;
import com.jalrevex.elviajero2014.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView> implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // The null provide key means the graph never constructs a CoverGridView. The view is created
    // elsewhere, and only its fields are injected here.
    super(null, "members/com.jalrevex.elviajero2014.library.CoverGridView", false, com.jalrevex.elviajero2014.library.CoverGridView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.DeviceUtils", com.jalrevex.elviajero2014.library.CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.jalrevex.elviajero2014.configuration.SettingsService", com.jalrevex.elviajero2014.library.CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.jalrevex.elviajero2014.library.model.LibraryModel", com.jalrevex.elviajero2014.library.CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.AssetUtils", com.jalrevex.elviajero2014.library.CoverGridView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  /**
   * These fields must be set before CoverGridView.processAttributes runs, because it reads
   * _settingsService and _assetUtils. Both constructors therefore call inject first.
   */
  @Override
  public void injectMembers(CoverGridView object) {
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }

}
