/*
 * A LinearLayout that, once inflated, looks up its value text views, labels each statistic row,
 * and then shows HeartStatistics values that a view model pushes through RxBinderUtil. Each stats
 * update fills the text views and maps the averaged stress level to one of five indicator images.
 * It then scrolls the touch-blocked ScrollingIndicatorView to that image and reports the level to
 * the update listener. setStats calls the listener without a null check, so setUpdateListener has
 * to run before the first value is bound.
 */
package com.pritaren.stressdetective.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.RxBinderUtil;
import com.pritaren.stressdetective.models.HeartStatistics;
import com.pritaren.stressdetective.viewmodels.HeartStatisticsViewModel;

public class HeartStatisticsView extends LinearLayout {

    /**
     * Receives a level from 1 to 5 after every stats update.
     */
    public interface OnUpdateListener {
        void onStressUpdate(int stressLevel);
    }

    private static final String TAG = HeartStatisticsView.class.getSimpleName();

    /**
     * Holds the subscriptions made in setViewModel so they can be cleared when the view model
     * changes.
     */
    private final RxBinderUtil rxBinderUtil = new RxBinderUtil(this);

    private TextView heartRateTextView;
    private TextView hrvTextView;
    private TextView lfTextView;
    private TextView hfTextView;
    private TextView lfOverHfTextView;
    private TextView rmssdTextView;
    private TextView rrTextView;
    private ScrollingIndicatorView stressIndicator;
    private ImageView stressLevelImg;

    private ImageView mImageViewLevel1;
    private ImageView mImageViewLevel2;
    private ImageView mImageViewLevel3;
    private ImageView mImageViewLevel4;
    private ImageView mImageViewLevel5;

    /**
     * Stays 0 until the first stats update, then always holds 1 to 5.
     */
    private int mStressLevel = 0;
    private OnUpdateListener listener = null;

    public HeartStatisticsView(Context context) {
        super(context);
    }

    public HeartStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        heartRateTextView = (TextView) findViewById(R.id.title_hr_value);

        // HRV Snapshot stats
        View statisticView = findViewById(R.id.monitor_statistic_lf);
        ((TextView)statisticView.findViewById(R.id.monitor_statistic_label)).setText(R.string.hrsvm_label_lf);
        // Every statistic row reuses the same label and value ids, so each lookup is scoped to its
        // row view; only the value view is kept for later updates.
        lfTextView = (TextView)statisticView.findViewById(R.id.monitor_statistic_value);

        statisticView = findViewById(R.id.monitor_statistic_hf);
        ((TextView)statisticView.findViewById(R.id.monitor_statistic_label)).setText(R.string.hrsvm_label_hf);
        hfTextView = (TextView)statisticView.findViewById(R.id.monitor_statistic_value);

        statisticView = findViewById(R.id.monitor_statistic_lfoverhf);
        ((TextView)statisticView.findViewById(R.id.monitor_statistic_label)).setText(R.string.hrsvm_label_lfoverhf);
        lfOverHfTextView = (TextView)statisticView.findViewById(R.id.monitor_statistic_value);

        statisticView = findViewById(R.id.monitor_statistic_rmssd);
        ((TextView)statisticView.findViewById(R.id.monitor_statistic_label)).setText(R.string.hrsvm_label_rmssd);
        rmssdTextView = (TextView)statisticView.findViewById(R.id.monitor_statistic_value);

        // HRV section
        hrvTextView = (TextView) findViewById(R.id.title_hrv_value);

        statisticView = findViewById(R.id.monitor_statistic_rr);
        ((TextView)statisticView.findViewById(R.id.monitor_statistic_label)).setText(R.string.hrsvm_label_rr);
        rrTextView = (TextView)statisticView.findViewById(R.id.monitor_statistic_value);

        // Stress section
        stressIndicator = (ScrollingIndicatorView) findViewById(R.id.stress_scroll_view);

        // The five images sit inside the scroll view, and their order matches stress levels 1 to 5
        // used by setStats.
        mImageViewLevel1 = (ImageView) stressIndicator.findViewById(R.id.stress_indicator_img);
        mImageViewLevel2 = (ImageView) stressIndicator.findViewById(R.id.stress_indicator_img2);
        mImageViewLevel3 = (ImageView) stressIndicator.findViewById(R.id.stress_indicator_img3);
        mImageViewLevel4 = (ImageView) stressIndicator.findViewById(R.id.stress_indicator_img4);
        mImageViewLevel5 = (ImageView) stressIndicator.findViewById(R.id.stress_indicator_img5);

        // Starts the indicator showing the level-1 image.
        stressIndicator.scrollTo(0, stressIndicator.findViewById(R.id.stress_indicator_img).getTop());
    }

    public void setViewModel(HeartStatisticsViewModel viewModel) {
        // Drops earlier bindings so an old view model stops writing to this view; passing null
        // only unbinds.
        rxBinderUtil.clear();
        if (viewModel != null) {
            // Each stats value the view model emits is handed to setStats.
            rxBinderUtil.bindProperty(viewModel.getStats(), this::setStats);
        }
    }

    /**
     * Sets the indicator and all five level images to the same height, so exactly one level image
     * fills the visible window.
     */
    public void setStressIndicatorSize(int newHeight) {
        ViewGroup.LayoutParams lp = stressIndicator.getLayoutParams();
        int oldHeight = lp.height;
        lp.height = newHeight;
        stressIndicator.requestLayout();

        // The scale factor comes from the old layout-param height, for example 200 to 100 gives
        // 0.5.
        float percent = (float) newHeight / (float) oldHeight;

        mImageViewLevel1.getLayoutParams().height = newHeight;
        mImageViewLevel2.getLayoutParams().height = newHeight;
        mImageViewLevel3.getLayoutParams().height = newHeight;
        mImageViewLevel4.getLayoutParams().height = newHeight;
        mImageViewLevel5.getLayoutParams().height = newHeight;

        // Padding is read from the level-1 image only and applied to all five, truncated by the
        // int cast; with factor 0.5, a padding of 15 becomes 7.
        int left = (int) (mImageViewLevel1.getPaddingLeft() * percent);
        int right = (int) (mImageViewLevel1.getPaddingRight() * percent);
        int top = (int) (mImageViewLevel1.getPaddingTop() * percent);
        int bottom = (int) (mImageViewLevel1.getPaddingBottom() * percent);

        mImageViewLevel1.setPadding(left, top, right, bottom);
        mImageViewLevel2.setPadding(left, top, right, bottom);
        mImageViewLevel3.setPadding(left, top, right, bottom);
        mImageViewLevel4.setPadding(left, top, right, bottom);
        mImageViewLevel5.setPadding(left, top, right, bottom);
    }

    public int getStressLevel() { return mStressLevel; }

    final void setStats(HeartStatistics hStats) {
        lfTextView.setText(hStats.getLf());
        hfTextView.setText(hStats.getHf());
        lfOverHfTextView.setText(hStats.getLfOverHf());
        rmssdTextView.setText(hStats.getRmssd());
        hrvTextView.setText(hStats.getHrv());
        heartRateTextView.setText(hStats.getHeartRate());
        rrTextView.setText(hStats.getRr());

        // update the stress level
        View v;
        // The level is matched by its string form, and any string other than "2" to "5" falls
        // through to level 1 via the default label.
        String stressLevel = hStats.getAveragedStressLevel().toString();
        switch (stressLevel) {
            case "1":
            default:
                v = mImageViewLevel1;
                mStressLevel = 1;
                break;
            case "2":
                v = mImageViewLevel2;
                mStressLevel = 2;
                break;
            case "3":
                v = mImageViewLevel3;
                mStressLevel = 3;
                break;
            case "4":
                v = mImageViewLevel4;
                mStressLevel = 4;
                break;
            case "5":
                v = mImageViewLevel5;
                mStressLevel = 5;
                break;
        }

        // The scroll is posted, so the target image's top is read when the runnable runs.
        stressIndicator.smoothScrollToY(v);
        listener.onStressUpdate(mStressLevel);
    }
}
