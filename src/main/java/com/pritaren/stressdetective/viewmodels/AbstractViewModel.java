/*
 * Base class for view models that keep their Rx subscriptions in one CompositeSubscription.
 * subscribeToDataSource drops any existing subscriptions, then creates a fresh container and hands
 * it to the subclass, so repeated calls never stack subscriptions.
 */
package com.pritaren.stressdetective.viewmodels;

import rx.subscriptions.CompositeSubscription;

public abstract class AbstractViewModel {

  private static final String TAG = AbstractViewModel.class.getSimpleName();

  private CompositeSubscription compositeSubscription;

  public final void subscribeToDataSource() {
    unsubscribeFromDataSource();
    compositeSubscription = new CompositeSubscription();
    subscribeToDataSourceInternal(compositeSubscription);
  }

  abstract void subscribeToDataSourceInternal(CompositeSubscription compositeSubscription);

  public void dispose() {
    if (compositeSubscription != null) {
      unsubscribeFromDataSource();
    }
  }

  public void unsubscribeFromDataSource() {
    if (compositeSubscription != null) {
      // clear() unsubscribes every held subscription; setting the field to null makes later
      // unsubscribe and dispose calls do nothing until the next subscribe.
      compositeSubscription.clear();
      compositeSubscription = null;
    }
  }
}
