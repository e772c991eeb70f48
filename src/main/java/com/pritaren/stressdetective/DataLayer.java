/*
 * Serves one HeartStatistics, created with the DataLayer, through an Observable that emits it to
 * each subscriber and then completes.
 */
package com.pritaren.stressdetective;

import com.pritaren.stressdetective.models.HeartStatistics;

import rx.Observable;
import rx.Subscriber;

public class DataLayer {

    public interface GetStatistics {
        Observable<HeartStatistics> call();
    }

    private final HeartStatistics mHeartStatistics;

    public DataLayer() {
        mHeartStatistics = new HeartStatistics();
    }

	public Observable<HeartStatistics> getStatistics() {
		return Observable.create(new Observable.OnSubscribe<HeartStatistics>() {
			@Override
			public void call(final Subscriber<? super HeartStatistics> sub) {
				// Each subscription receives the same instance, synchronously on the subscribing
				// thread.
				sub.onNext(mHeartStatistics);
				sub.onCompleted();
			}
		});
	}
}
