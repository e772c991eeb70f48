/*
 * Lets the user type food items one at a time, shows each as a tag, and saves them all as one meal
 * linked to today's pulse record. An item entered with Enter or the Done action goes both into
 * addeditem and onto the TagCloudLinkView. Deleting a tag removes the entry at the same index, so
 * the list and the tags must stay in the same order. Pressing done joins the items with commas and
 * inserts a Lunch row whose pulse readings are all -1. On a successful insert, the host activity
 * is asked to show the pulse details screen. The database handle and today's pulse id are read
 * once, in onCreate.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.ui.Tag;
import com.pritaren.stressdetective.ui.TagCloudLinkView;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

import java.util.ArrayList;

public class AddFoodItemsFragment extends Fragment implements TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener, TagCloudLinkView.OnTagDeleteListener {

    private OnFragmentInteractionListener mListener;

    private TagCloudLinkView tagCloudLinkView;
    /**
     * Holds the item texts in the order entered. Position i matches the i-th tag, which
     * onTagDeleted and displayDeleteDialog rely on.
     */
    private ArrayList<String> addeditem = new ArrayList<>();
    private EditText entered_fooditem;
    private TextView foodnote;

    private FoodDetectiveDatabase database;
    /**
     * Read once in onCreate. Every meal saved from this screen is linked to this id, even if the
     * screen stays open past the day.
     */
    private int todayPulseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = FoodDetectiveDatabase.shareInstance(getActivity());
        todayPulseId = database.getTodayPulseId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eatinglist, null);

        FontUtils.setCustomFont(view, getActivity().getAssets());

        view.findViewById(R.id.done).setOnClickListener(this);
        foodnote = (TextView) view.findViewById(R.id.done_note);
        tagCloudLinkView = (TagCloudLinkView) view.findViewById(R.id.tag_cloud_link_view);
        entered_fooditem = (EditText) view.findViewById(R.id.enter_fooditem);
        entered_fooditem.setOnEditorActionListener(this);
        tagCloudLinkView.setOnTagDeleteListener(this);

        return view;
    }

    public void AddingFoodItem() {
        // Only zero-length input is skipped. The text is not trimmed, so input made only of spaces
        // is still added as an item.
        if (!TextUtils.isEmpty(entered_fooditem.getText().toString())) {

            String additem = entered_fooditem.getText().toString();
            addeditem.add(additem);
            // The hint note is hidden once the first item is added. Nothing here shows it again.
            foodnote.setVisibility(View.GONE);
            // The tag id is the list size after adding, so the first item gets 1 and the second
            // gets 2. After a deletion, ids can repeat: add A and B (ids 1, 2), delete A (size 1),
            // add C (id 2).
            tagCloudLinkView.add(new Tag(addeditem.size(), additem));
            tagCloudLinkView.drawTags();
            // Clearing the field lets the next item be typed straight away.
            entered_fooditem.setText("");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // IME actions arrive with a null event, so the null check comes before reading the key
        // code. The method returns true for every action, so each one counts as handled, not just
        // Enter and Done.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            AddingFoodItem();
        }
        return true;
    }

    /**
     * The position must be a valid index into addeditem, or building the message throws.
     */
    public void displayDeleteDialog(final int position) {
        new MaterialDialog.Builder(getActivity())
                .title("Remove Food")
                .content("Are you sure you want to remove " + addeditem.get(position) + " from your meal?")
                .positiveText("YES")
                .negativeText("NO")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // The dialog is dismissed explicitly on NO. The item stays in the list.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.done: {
                // The keyboard is dismissed before checking the input, so it closes even when the
                // no-food dialog follows.
                Utils.dismissKeyboard(getActivity());
                // The result is null when no items were added. TextUtils.isEmpty treats null as
                // empty, which sends that case to the no-food dialog.
                String mealsAdded = getAllFoodItems();
                if (!TextUtils.isEmpty(mealsAdded)) {

                    // The stored ninety-minute pulse timing is cleared before the new meal row is
                    // written.
                    Preferences.clearNintyMinPulseTimingTime(getActivity());
                    Lunch lunch = new Lunch();
                    lunch.setmPulseId(todayPulseId);
                    lunch.setmItemsHeHad(mealsAdded);
                    // A value of -1 marks a pulse reading not taken yet, and 0 marks the meal's
                    // readings as incomplete.
                    lunch.setmPulseReadingAfter30Min(-1);
                    lunch.setmPulseReadingAfter60Min(-1);
                    lunch.setmPulseReadingAfter90Min(-1);
                    lunch.setmPulseReadingBeforeLunch(-1);
                    lunch.setmMeals_reading_completed(0);
                    long id = database.insertMeal(lunch);

                    // An id of -1 is taken as a failed insert. In that case the screen stays as it
                    // is and there is no navigation.
                    if (id != -1) {
                        lunch.setmLunchId((int) id);
                        mListener.onFragmentInteraction(Constants.Fragments.PULSE_DETAILS, null);
                    }
                } else
                    displayNoFoodItemsDialog();
            }


        }
    }

    private void displayNoFoodItemsDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("No food entered")
                .content("You must enter at least one food item.")
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Each item gets a leading comma, and the first character is then cut off. For example,
     * ["rice", "beans"] becomes ",rice,beans", then "rice,beans". An empty list returns null
     * rather than an empty string.
     */
    private String getAllFoodItems() {
        String foodItems = null;
        if (addeditem != null && !addeditem.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String item : addeditem) {
                builder.append("," + item);
            }

            foodItems = builder.toString().substring(1);
        }
        return foodItems;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        displayDeleteDialog(position);
    }


    @Override
    public void onTagDeleted(Tag tag, int index) {
        // Indexes outside the list are ignored, so a stale index cannot throw. Removal shifts
        // later items down to match the tag view's order.
        if (addeditem != null && index >= 0 && index < addeditem.size())
            addeditem.remove(index);
    }
}
