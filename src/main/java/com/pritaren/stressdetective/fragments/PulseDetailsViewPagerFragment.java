/*
 * Builds today's page list once the activity exists: the breakfast reading, each meal of the day,
 * then either the dinner reading or, when there is neither a dinner nor a meal in progress, a
 * next-step marker. The same list feeds FoodPulseHistoryPagerAdapter and bindHorizontalScrollView,
 * so page i and strip icon i describe the same entry. setBackgroundForSelectedView keeps a border
 * on the current page's icon, and setScoreStatusImage lets a page update its meal's mark after a
 * test. The fragment adds its own action-bar menu holding the pulse timing dialog and help.
 */
package com.pritaren.stressdetective.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaren.stressdetective.HomeScreenActivity;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.adapters.FoodPulseHistoryPagerAdapter;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's pulse test as a pager: the morning pulse, each meal, then the next step (add a meal or
 * the bedtime pulse) or the bedtime pulse once taken, with a strip of icons above that follows
 * the selected page.
 */
public class PulseDetailsViewPagerFragment extends Fragment {

    /**
     * The icon strip. Its children match the pager's pages one to one, and the position lookups
     * here depend on that.
     */
    private LinearLayout horizontalScrollView;
    private ViewPager viewPager;
    private StressDetective mStressDetective;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application has to be StressDetective; it supplies the morning pulse that each meal
        // is judged against.
        mStressDetective = (StressDetective) getActivity().getApplication();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.foodSensitivity);
        // Without this, onCreateOptionsMenu is not called and the pulse timing and help items do
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_food_pulse_history, null);
        FontUtils.setCustomFont(rootView, getActivity().getAssets());
        ((TextView) rootView.findViewById(R.id.title_text)).setText("Food Sensitivity Test");
        // The action bar's menu holds help and the pulse timing here.
        rootView.findViewById(R.id.help).setVisibility(View.GONE);
        rootView.findViewById(R.id.pulse_time_prefs_view).setVisibility(View.GONE);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        horizontalScrollView = (LinearLayout) rootView.findViewById(R.id.horizontal_scroll_view);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.food_sensitivity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.pulse_time_prefs_view && getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).createDialog(Constants.Dialogs.FOOD_SENSITIVITY_OPTIONS);
            return true;
        }
        // Help is consumed here with no action; other items go to the default handling.
        return item.getItemId() == R.id.help || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FoodDetectiveDatabase database = FoodDetectiveDatabase.shareInstance(getActivity());
        // Every lookup below uses this id, so all entries belong to the same day.
        int pulseId = database.getTodayPulseId();
        List<Object> objectsList = new ArrayList<>();
        Breakfast breakfast = database.fetchBreakfastPulseReadings(pulseId);
        if (breakfast != null) {
            objectsList.add(breakfast);
        }
        // A null list is treated the same as a day with no meals.
        List<Lunch> mealsList = database.getAllMealsForThisDay(pulseId);
        if (mealsList != null) {
            objectsList.addAll(mealsList);
        }
        Dinner dinner = database.fetchDinnerPulseReadings(pulseId);
        if (dinner != null) {
            // A dinner reading closes the day, so no next-step page follows it.
            objectsList.add(dinner);
        } else if (database.getCurrentMeals(pulseId) == null) {
            // No meal is in progress: the next step is another meal or the bedtime pulse.
            objectsList.add("No Meals");
        }
        // The strip is filled before the pager, so its icons exist when the border is first drawn
        // below.
        bindHorizontalScrollView(objectsList, pulseId);
        viewPager.setAdapter(new FoodPulseHistoryPagerAdapter(getActivity(), getChildFragmentManager(), objectsList));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on each page change, both from swipes and from setCurrentItem.
                setBackgroundForSelectedView(position);
            }
        });
        // Opens on the last page: the meal in progress or the next step.
        viewPager.setCurrentItem(objectsList.size() - 1);
        // With a breakfast, two meals and the next-step marker the list has 4 entries, so page 3
        // and the fourth icon are selected. An empty list gives -1, which matches no icon.
        setBackgroundForSelectedView(objectsList.size() - 1);
    }

    private void bindHorizontalScrollView(List<Object> objectsList, int pulseId) {
        for (Object object : objectsList) {
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_scrollview_item, null);
            if (object instanceof Breakfast) {
                // Prefixing "" turns the int reading into text.
                textView.setText("" + ((Breakfast) object).getBreakfast_pulse_reading());
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sun, 0, 0);
            } else if (object instanceof Lunch) {
                Lunch lunch = (Lunch) object;
                // 0 means no bottom drawable, so the meal shows neither tick nor cross.
                int score = 0;
                // A meal without its before-meal reading gets no pass or fail mark yet.
                if (lunch.getmPulseReadingBeforeLunch() != -1) {
                    // The meal passes only if all four readings pass against the morning pulse; &&
                    // stops at the first one that fails.
                    int morningPulse = mStressDetective.getMorningPulseReading(pulseId);
                    boolean isPassed = Utils.isSensitivityTestPassedForMeals(morningPulse, lunch.getmPulseReadingBeforeLunch())
                            && Utils.isSensitivityTestPassedForMeals(morningPulse, lunch.getmPulseReadingAfter30Min())
                            && Utils.isSensitivityTestPassedForMeals(morningPulse, lunch.getmPulseReadingAfter60Min())
                            && Utils.isSensitivityTestPassedForMeals(morningPulse, lunch.getmPulseReadingAfter90Min());
                    // The mark goes in the bottom slot, under the meal icon in the top slot.
                    score = isPassed ? R.drawable.tick_green : R.drawable.cross_red;
                }
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.meal, 0, score);
            } else if (object instanceof Dinner) {
                textView.setText("" + ((Dinner) object).getDinner_pulse_reading());
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moon, 0, 0);
            } else {
                // The "No Meals" marker is the only entry that is not a model object.
                textView.setText("NEXT STEP");
            }
            horizontalScrollView.addView(textView);
        }
    }

    private void setBackgroundForSelectedView(int position) {
        for (int i = 0; i < horizontalScrollView.getChildCount(); i++) {
            // Resetting the others to 0 leaves exactly one bordered icon when the position is in
            // range, and none when it is not.
            horizontalScrollView.getChildAt(i).setBackgroundResource(i == position ? R.drawable.border : 0);
        }
    }

    /**
     * Marks the selected meal in the strip as passed (a tick) or failed (a cross).
     */
    public void setScoreStatusImage(boolean isPassed) {
        // The pager index doubles as the strip index. getChildAt gives null past the strip's end,
        // and then nothing changes.
        TextView textView = (TextView) horizontalScrollView.getChildAt(viewPager.getCurrentItem());
        if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.meal, 0,
                    isPassed ? R.drawable.tick_green : R.drawable.cross_red);
        }
    }
}
