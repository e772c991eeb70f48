/*
 * Wires a single injection target: HeartStatisticsViewModel receives a DataLayer.GetStatistics
 * that DataSourceModule builds from a DataLayer. The DataLayer provider is scoped, so every
 * GetStatistics this graph hands out shares one DataLayer. Builder supplies a default
 * DataSourceModule when none is set.
 */
package com.pritaren.stressdetective;

import com.pritaren.stressdetective.viewmodels.HeartStatisticsViewModel;
import com.pritaren.stressdetective.viewmodels.HeartStatisticsViewModel_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerGraph implements Graph {
  private Provider<DataLayer> provideDataSourceModuleProvider;
  private Provider<DataLayer.GetStatistics> provideGetStatisticsProvider;
  private MembersInjector<HeartStatisticsViewModel> heartStatisticsViewModelMembersInjector;

  private DaggerGraph(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  public static Builder builder() {  
    return new Builder();
  }
  
  public static Graph create() {  
    return builder().build();
  }
  
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Providers are created in dependency order, since each later one wraps the one before it.
    this.provideDataSourceModuleProvider = ScopedProvider.create(DataSourceModule_ProvideDataSourceModuleFactory.create(builder.dataSourceModule));
    this.provideGetStatisticsProvider = DataSourceModule_ProvideGetStatisticsFactory.create(builder.dataSourceModule, provideDataSourceModuleProvider);
    // noOp is passed as the supertype injector, so only the view model's own members are injected.
    this.heartStatisticsViewModelMembersInjector = HeartStatisticsViewModel_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), provideGetStatisticsProvider);
  }

  @Override
  public void inject(HeartStatisticsViewModel heartStatisticsViewModel) {
    heartStatisticsViewModelMembersInjector.injectMembers(heartStatisticsViewModel);
  }

  public static final class Builder {
    private DataSourceModule dataSourceModule;
    
    private Builder() {
    }
    
    public Graph build() {
      if (dataSourceModule == null) {
        this.dataSourceModule = new DataSourceModule();
      }
      return new DaggerGraph(this);
    }
    
    public Builder dataSourceModule(DataSourceModule dataSourceModule) {
      // Null is rejected here, while leaving the module unset makes build() create a default one.
      if (dataSourceModule == null) {
        throw new NullPointerException("dataSourceModule");
      }
      this.dataSourceModule = dataSourceModule;
      return this;
    }
  }
}
