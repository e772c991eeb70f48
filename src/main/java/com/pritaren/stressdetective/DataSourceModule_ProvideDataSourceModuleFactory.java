/*
 * Dagger factory that calls DataSourceModule.provideDataSourceModule on every get, with no
 * caching, and turns a null result into a NullPointerException instead of returning it.
 */
package com.pritaren.stressdetective;

import dagger.internal.Factory;

public final class DataSourceModule_ProvideDataSourceModuleFactory implements Factory<DataLayer> {
  private final DataSourceModule module;

  public DataSourceModule_ProvideDataSourceModuleFactory(DataSourceModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public DataLayer get() {  
    DataLayer provided = module.provideDataSourceModule();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DataLayer> create(DataSourceModule module) {  
    return new DataSourceModule_ProvideDataSourceModuleFactory(module);
  }
}
