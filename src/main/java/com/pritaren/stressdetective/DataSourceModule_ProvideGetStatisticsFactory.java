/*
 * Dagger factory for DataLayer.GetStatistics. Each get() takes a DataLayer from the injected
 * provider, passes it to the module's provideGetStatistics and returns the result, so whether
 * calls share a DataLayer depends on how that provider is scoped.
 */
package com.pritaren.stressdetective;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataSourceModule_ProvideGetStatisticsFactory implements Factory<DataLayer.GetStatistics> {
  private final DataSourceModule module;

  private final Provider<DataLayer> dataLayerProvider;

  public DataSourceModule_ProvideGetStatisticsFactory(DataSourceModule module, Provider<DataLayer> dataLayerProvider) {  
    assert module != null;
    this.module = module;
    assert dataLayerProvider != null;
    this.dataLayerProvider = dataLayerProvider;
  }

  @Override
  public DataLayer.GetStatistics get() {  
    DataLayer.GetStatistics provided = module.provideGetStatistics(dataLayerProvider.get());
    // A null from the provider method fails fast here, because provideGetStatistics is not marked
    // @Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DataLayer.GetStatistics> create(DataSourceModule module, Provider<DataLayer> dataLayerProvider) {  
    return new DataSourceModule_ProvideGetStatisticsFactory(module, dataLayerProvider);
  }
}
