/*
 * Exposes heart statistics to the UI through a BehaviorSubject, which replays its latest value to
 * each new subscriber. The constructor has the app graph inject getStatistics, and subscribing
 * feeds that Observable's items into the subject. onNext lets callers push a value into the
 * subject directly.
 */
package com.pritaren.stressdetective.viewmodels;

import com.pritaren.stressdetective.DataLayer;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.models.HeartStatistics;

import javax.inject.Inject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

public class HeartStatisticsViewModel extends AbstractViewModel{

  private static final String TAG = HeartStatisticsViewModel.class.getSimpleName();

  @Inject DataLayer.GetStatistics getStatistics;

  public String heartRate;
  public String rmssd;
  public String rr;
  public String hrv;
  public String lfOverHf;
  public String hf;
  public String lf;

  private final BehaviorSubject<HeartStatistics> hStats = BehaviorSubject.create();

  public HeartStatisticsViewModel() {
    // Injection must finish before subscribeToDataSource runs, because
    // subscribeToDataSourceInternal calls getStatistics.
    StressDetective.getInstance().getGraph().inject(this);
  }

  @Override
  protected void subscribeToDataSourceInternal(CompositeSubscription compositeSubscription) {
    // Because the subject subscribes as an Observer, a completion or error from the source also
    // ends the subject, after which it emits no further items.
    compositeSubscription.add(getStatistics.call().subscribe(hStats));
  }

  public BehaviorSubject<HeartStatistics> getStats() {
    return hStats;
  }

  public void onNext(HeartStatistics next) {
    hStats.onNext(next);
  }

  public interface GetStatistics {

    Observable<HeartStatistics> call();
  }

}
