/*
 * Dagger module that supplies one shared DataLayer per component and exposes that instance's
 * getStatistics method as a DataLayer.GetStatistics via a method reference.
 */
package com.pritaren.stressdetective;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public final class DataSourceModule {

    @Provides
    @Singleton
    public DataLayer provideDataSourceModule() {
        return new DataLayer();
    }

    @Provides
    public DataLayer.GetStatistics provideGetStatistics(
            DataLayer dataLayer) {
        return dataLayer::getStatistics;  // method reference
    }




}
