package com.pritaren.stressdetective;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Binds observable values to a setter of its target (a view), on the main thread whichever thread
 * the values come from; clear() drops every binding.
 */
public class RxBinderUtil {

    private final String mTag;
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Every value is posted to the main looper, so the setter runs on the main thread whichever
     * thread emits.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RxBinderUtil(Object target) {
        mTag = target.getClass().getSimpleName();
    }

    public void clear() {
        mCompositeSubscription.clear();
    }

    public <U> void bindProperty(Observable<U> observable, Action1<U> setter) {
        // An error is logged under the target's class name and ends that binding only. clear()
        // unsubscribes all bindings but leaves this object usable for new ones.
        mCompositeSubscription.add(observable
                .observeOn(Schedulers.from(mMainHandler::post))
                .subscribe(setter, error -> Log.e(mTag, "Binding failed", error)));
    }
}
