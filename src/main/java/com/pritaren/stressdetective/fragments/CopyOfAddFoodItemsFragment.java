/*
 * Collects food names the user types, shows them in a grid, and saves them together as one meal
 * record. Each name entered through the keyboard's enter or done action is appended to addeditem,
 * and the inner CustomGrid adapter renders that list. Tapping a grid cell or its close icon asks
 * for confirmation and then removes that entry. Pressing done joins the list into a
 * comma-separated string, writes a Lunch row tied to the pulse id read at creation, and asks the
 * host activity to switch to the pulse-details screen. The grid adapter is created in
 * onActivityCreated, so entries can only be added after that has run.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritaren.stressdetective.OnFragmentInteractionListener;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.utils.Constants;
import com.pritaren.stressdetective.utils.FontUtils;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CopyOfAddFoodItemsFragment extends Fragment implements TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds the food names that are shown and saved; getView reads titles from it by position, and
     * both adding and removing change it directly.
     */
    private ArrayList<String> addeditem = new ArrayList<String>();
    private GridView GView;
    private EditText entered_fooditem;
    private TextView foodnote;
    private CustomGrid gridadapter;
    private FoodDetectiveDatabase database;
    private int todayPulseId;
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Today's pulse id is read once here and reused for every meal saved while this fragment
        // lives, so the meal is linked to whatever id was current at creation.
        database = FoodDetectiveDatabase.shareInstance(getActivity());
        todayPulseId = database.getTodayPulseId();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent view; the done button, grid and text field are wired here, but
        // the grid's adapter is only attached later in onActivityCreated.
        View view = inflater.inflate(R.layout.eatinglist, null);
        FontUtils.setCustomFont(view, getActivity().getAssets());
        view.findViewById(R.id.done).setOnClickListener(this);
        foodnote = (TextView) view.findViewById(R.id.done_note);
        GView = (GridView) view.findViewById(R.id.food_grid);
        GView.setOnItemClickListener(this);
        entered_fooditem = (EditText) view.findViewById(R.id.enter_fooditem);
        entered_fooditem.setOnEditorActionListener(this);

        return view;

    }

    /**
     * Does nothing for empty text; otherwise it appends the text as typed, hides the empty-list
     * note, refreshes the grid and clears the field for the next entry. Whitespace-only and
     * repeated names are accepted. Relies on the adapter set in onActivityCreated.
     */
    public void AddingFoodItem() {
        if (!TextUtils.isEmpty(entered_fooditem.getText().toString())) {
            String additem = entered_fooditem.getText().toString();
            addeditem.add(additem);
            foodnote.setVisibility(View.GONE);
            CustomGrid gridadapter = (CustomGrid) GView.getAdapter();
            gridadapter.notifyDataSetChanged();
            entered_fooditem.setText("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter wraps the same addeditem list, which is why AddingFoodItem and the delete
        // dialog only call notifyDataSetChanged after changing the list.
        gridadapter = new CustomGrid(getActivity(), addeditem);
        GView.setAdapter(gridadapter);



    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // && binds tighter than ||, so this runs either on an Enter key event or on the IME done
        // action, even when event is null. Returning true consumes every editor action, including
        // ones that added nothing.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            AddingFoodItem();
        }

        return true;
    }

    /**
     * The position is captured when the dialog opens; the message shows the name at that index,
     * and YES removes that same index.
     */
    public void displayDeleteDialog(final int position) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("Remove Food").
                        content("Are you sure you want to remove " + addeditem.get(position) + " from your meal?")
                .positiveText("YES").negativeText("NO")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        addeditem.remove(position);
                        gridadapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // NO only closes the dialog and leaves the list unchanged.
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                }).show();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; the rethrown
            // exception names the activity that does not.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                Utils.dismissKeyboard(getActivity());
                // getAllFoodItems returns null for an empty list, and TextUtils.isEmpty treats
                // null as empty, so the no-food dialog is shown instead of saving.
                String mealsAdded = getAllFoodItems();
                if (!TextUtils.isEmpty(mealsAdded)) {
                    Preferences.clearNintyMinPulseTimingTime(getActivity());
                    Lunch lunch = new Lunch();
                    lunch.setmPulseId(todayPulseId);
                    lunch.setmItemsHeHad(mealsAdded);
                    // The meal row is saved with all four pulse readings set to -1 and the
                    // completed flag set to 0; only the pulse id and the joined names carry
                    // entered data.
                    lunch.setmPulseReadingAfter30Min(-1);
                    lunch.setmPulseReadingAfter60Min(-1);
                    lunch.setmPulseReadingAfter90Min(-1);
                    lunch.setmPulseReadingBeforeLunch(-1);
                    lunch.setmMeals_reading_completed(0);
                    long lunchId = database.insertMeal(lunch);
                    // The pulse-details screen opens only when insertMeal returns an id other than
                    // -1; otherwise the user stays here with the list intact.
                    if (lunchId != -1) {
                        lunch.setmLunchId((int) lunchId);
                        mListener.onFragmentInteraction(Constants.Fragments.PULSE_DETAILS, null);
                    }
                } else {
                    displayNoFoodItemsDialog();
                }
                break;
        }
    }

    private void displayNoFoodItemsDialog() {
        new MaterialDialog.Builder(getActivity()).title("No food entered")
                .content("You must enter at least one food item.").positiveText(android.R.string.ok).show();
    }

    /**
     * Joins the names by putting a comma before each and then dropping the first character: [rice,
     * dal] builds ",rice,dal" and returns "rice,dal". Returns null, not an empty string, when the
     * list is empty.
     */
    private String getAllFoodItems() {
        String foodItems = null;
        if ((addeditem != null) && (!addeditem.isEmpty())) {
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
        // Tapping any cell opens the same removal dialog as that cell's close icon.
        displayDeleteDialog(position);

    }

    /**
     * Caches one grid cell's title and close-icon views so that recycled cells skip findViewById.
     */
    public class ViewHolder {
        public TextView foodtitle;
        public ImageView closeitem;

    }

    public class CustomGrid extends ArrayAdapter<String> {
        Context context;

        public CustomGrid(Context context, List<String> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled convertView already carries its ViewHolder as its tag; only new cells are
            // inflated, restyled and tagged.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.fooditems, parent, false);
                FontUtils.setCustomFont(convertView, getActivity().getAssets());
                holder = new ViewHolder();
                holder.foodtitle = (TextView) convertView.findViewById(R.id.foodtitle);
                holder.closeitem = (ImageView) convertView.findViewById(R.id.closeimg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.foodtitle.setText(addeditem.get(position));
            // The click listener is replaced on every bind because a recycled cell may now be
            // showing a different position.
            holder.closeitem.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        displayDeleteDialog(position);
                                                    }
                                                }
            );

            return convertView;
        }
    }


}
