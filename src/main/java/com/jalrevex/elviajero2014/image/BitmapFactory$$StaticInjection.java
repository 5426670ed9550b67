/*
 * Supplies the static DeviceUtils field of BitmapFactory: attach() resolves the binding and
 * inject() then writes its value into the class-level field, so attach() must run before inject().
 */
package com.jalrevex.elviajero2014.image;

import com.jalrevex.elviajero2014.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * This code is generated using dagger's tools.
 */
public final class BitmapFactory$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.jalrevex.elviajero2014.utils.DeviceUtils", BitmapFactory.class);
  }

  @Override
  public void inject() {
    // This assigns a static field, so every BitmapFactory instance sees the same DeviceUtils.
    BitmapFactory._deviceUtils = _deviceUtils.get();
  }
}
