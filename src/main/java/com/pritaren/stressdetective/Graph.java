/*
 * Singleton-scoped Dagger component built from DataSourceModule. Initializer.init builds it
 * through DaggerGraph's builder, and inject fills HeartStatisticsViewModel's injected members.
 */
package com.pritaren.stressdetective;

import com.pritaren.stressdetective.viewmodels.HeartStatisticsViewModel;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = DataSourceModule.class)
public interface Graph {

    final class Initializer {

        public static Graph init() {
            return DaggerGraph.builder().build();
        }
    }

    void inject(HeartStatisticsViewModel heartStatisticsViewModel);

}
