/*
 * Builds one pager fragment for each entry of a caller-supplied list, choosing the fragment kind
 * from the entry's runtime type. getCount reports the list size and getItem maps a position to the
 * entry at that index, so the list order is the page order. Lunch entries pick one of two
 * fragments by their history flag.
 */
package com.pritaren.stressdetective.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pritaren.stressdetective.fragments.BreakfastFragment;
import com.pritaren.stressdetective.fragments.CurrentMealPulseReadingFragment;
import com.pritaren.stressdetective.fragments.HistoryPulseSummaryFragment;
import com.pritaren.stressdetective.fragments.HistorySummaryFragment;
import com.pritaren.stressdetective.fragments.LunchFragment;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.models.Summary;

import java.util.List;

public class FoodPulseHistoryPagerAdapter extends FragmentPagerAdapter {
    //class used for swiping fragments

    Context context;
    /**
     * This list can hold any of the model types handled in getItem, and its size
     * is the page count.
     */
    private List<Object> pageObjects;

    public FoodPulseHistoryPagerAdapter(Context mContext, FragmentManager fm, List<Object> objects){
        super(fm);
        context = mContext;
        // The caller's list is kept by reference, so entries the caller adds or removes later
        // change the page count and contents.
        pageObjects = objects;
    }

    @Override
    public int getCount() {
        return pageObjects.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // The list index is the pager position, so position must stay below getCount or get
        // throws.
        Object object = pageObjects.get(position);
        //determine which fragment we will return based on the type of model passed in first
        if(object instanceof Breakfast) {
            Breakfast breakfast = (Breakfast)object;
            fragment = BreakfastFragment.newInstance(breakfast);
        } else if(object instanceof String){
            String string = (String)object;
            fragment = LunchFragment.newInstance(string);
        }
        else if(object instanceof Lunch){
            Lunch lunch = (Lunch)object;
            // A Lunch not marked as from history shows the current reading; a history Lunch shows
            // its pulse summary.
            if(lunch.isFromHistory() == false)
                fragment = CurrentMealPulseReadingFragment.newInstance(lunch);
            else {
                fragment = HistoryPulseSummaryFragment.newInstance(lunch);
            }
        } else if(object instanceof Dinner){
            Dinner dinner = (Dinner)object;
            // Dinner entries reuse BreakfastFragment rather than a dinner-specific fragment.
            fragment = BreakfastFragment.newInstance(dinner);
        } else if(object instanceof Summary){
            Summary summary = (Summary) object;
            fragment = HistorySummaryFragment.newInstance(summary);
        } else
            fragment = null;


        return fragment;
    }

    /**
     * The empty body replaces the superclass behaviour for this View-based overload.
     */
    @Override
    public void finishUpdate(View container) {


    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
    }
}
