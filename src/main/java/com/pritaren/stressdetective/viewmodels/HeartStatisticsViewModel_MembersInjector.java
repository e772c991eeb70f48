/*
 * Dagger members injector that fills in HeartStatisticsViewModel's injected field. It runs the
 * supertype injector first, then assigns getStatistics from its provider; this direct assignment
 * needs the field to be non-private. create is the static factory that builds the injector from
 * its two dependencies.
 */
package com.pritaren.stressdetective.viewmodels;

import com.pritaren.stressdetective.DataLayer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HeartStatisticsViewModel_MembersInjector implements MembersInjector<HeartStatisticsViewModel> {
  private final MembersInjector<AbstractViewModel> supertypeInjector;
  private final Provider<DataLayer.GetStatistics> getStatisticsProvider;

  public HeartStatisticsViewModel_MembersInjector(MembersInjector<AbstractViewModel> supertypeInjector, Provider<DataLayer.GetStatistics> getStatisticsProvider) {  
    // These asserts are checked only when JVM assertions are enabled; otherwise a null provider
    // shows up later, during injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert getStatisticsProvider != null;
    this.getStatisticsProvider = getStatisticsProvider;
  }

  @Override
  public void injectMembers(HeartStatisticsViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The value comes from the provider at each injection, so its lifetime follows the provider's
    // scope.
    instance.getStatistics = getStatisticsProvider.get();
  }

  public static MembersInjector<HeartStatisticsViewModel> create(MembersInjector<AbstractViewModel> supertypeInjector, Provider<DataLayer.GetStatistics> getStatisticsProvider) {  
      return new HeartStatisticsViewModel_MembersInjector(supertypeInjector, getStatisticsProvider);
  }
}
