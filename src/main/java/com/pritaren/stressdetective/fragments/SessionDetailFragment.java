/*
 * Shows one stored session: its tag, duration, type, start date and time, and its LF, HF, stress,
 * RMSSD, HRV, heart-rate and RR figures. onCreate reads the record id from the arguments and
 * starts a cursor loader on the session table. onLoadFinished builds a SessionRecord from the
 * first row and fills the fixed fields. It then checks the avg radio button, and the radio
 * listener fills the metric views from the record and scrolls the stress indicator to the image
 * for that level. The min and max buttons refill the same views from the other aggregates. The
 * options menu passes the loaded session's id to the email action.
 */
package com.pritaren.stressdetective.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritaren.stressdetective.DatabaseIntentService;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.activities.SessionDetailActivity;
import com.pritaren.stressdetective.db.DatabaseAccessObject;
import com.pritaren.stressdetective.db.DatabaseContract;
import com.pritaren.stressdetective.models.SessionRecord;
import com.pritaren.stressdetective.ui.ScrollingIndicatorView;

public class SessionDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = SessionDetailFragment.class.getSimpleName();

    /**
     * Key under which the caller must put the session's _id in the argument bundle; without it no
     * loader starts and no record is ever shown.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private static final int URL_SESSION_LOADER_ID = 0;

    /**
     * The value bound to the loader's selection argument.
     */
    private String mRecordId;
    private DatabaseAccessObject mDAO;

    /**
     * Stays null until a load returns at least one row; the radio listener and the email action
     * both check for it.
     */
    private SessionRecord mSessionRecord;
    private TextView mSessionTag;
    private TextView mSessionDuration;
    private TextView mType;
    private TextView mDate;
    private TextView mTime;
    private TextView mSessionLf;
    private TextView mSessionHf; 
    private TextView mSessionLfOverHf;
    private TextView mSessionRmssd;
    private TextView mSessionHrv;
    private TextView mSessionHr;
    private TextView mSessionRr;

    /**
     * One image per stress level, from Cool (1) to Hot (5); the indicator scrolls to the image for
     * the level shown.
     */
    private ImageView mImageViewLevel1;
    private ImageView mImageViewLevel2;
    private ImageView mImageViewLevel3;
    private ImageView mImageViewLevel4;
    private ImageView mImageViewLevel5;


    private RadioGroup mRadioGroup;
    private ScrollingIndicatorView mStressIndicator;
    /**
     * Sensitivity step read from preferences, 3 when the preference is unset; calcStres reads it.
     */
    private int mSensitivity;

    public SessionDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() returns null if no bundle was set, so this fragment must be created with
        // arguments.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mRecordId = getArguments().getString(ARG_ITEM_ID);
            getLoaderManager().initLoader(URL_SESSION_LOADER_ID, null, this);
        }
        setHasOptionsMenu(true);
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mSensitivity = mSharedPreference.getInt(getActivity().getString(R.string.pref_key_stress_sensitivity), 3);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_session_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.action_email_session:
                ((SessionDetailActivity) getActivity()).getDataService();
                // Uses the record filled by the loader; before the load finishes, or with no
                // such session, there is no record and nothing is sent.
                if (mSessionRecord != null) {
                    DatabaseIntentService.startActionEmailSession(getActivity(), mSessionRecord.getSessionId());
                }
                // The email item is reported as handled even when no record was loaded and nothing
                // was sent.
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDAO = new DatabaseAccessObject(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_session_detail, container, false);

        mSessionTag = (TextView) rootView.findViewById(R.id.card_session_tag_value);
        mSessionDuration = (TextView) rootView.findViewById(R.id.card_session_duration_value);
        mType = (TextView) rootView.findViewById(R.id.card_session_type_value);
        mDate = (TextView) rootView.findViewById(R.id.card_session_date_value);
        mTime = (TextView) rootView.findViewById(R.id.card_session_start_time_value);
        mSessionLf = (TextView) rootView.findViewById(R.id.card_session_lf_value);
        mSessionHf = (TextView) rootView.findViewById(R.id.card_session_hf_value);
        mSessionLfOverHf = (TextView) rootView.findViewById(R.id.card_session_lfoverhf_value);
        mSessionRmssd = (TextView) rootView.findViewById(R.id.card_session_rmssd_value);
        mSessionHrv = (TextView) rootView.findViewById(R.id.card_session_hrv_value);
        mSessionHr = (TextView) rootView.findViewById(R.id.card_session_heartrate_value);
        mSessionRr = (TextView) rootView.findViewById(R.id.card_session_rr_value);
        mStressIndicator = (ScrollingIndicatorView) rootView.findViewById(R.id.stress_scroll_view);


        // The five images are looked up inside the indicator view, not the whole layout.
        mImageViewLevel1 = (ImageView)mStressIndicator.findViewById(R.id.stress_indicator_img);
        mImageViewLevel2 = (ImageView)mStressIndicator.findViewById(R.id.stress_indicator_img2);
        mImageViewLevel3 = (ImageView)mStressIndicator.findViewById(R.id.stress_indicator_img3);
        mImageViewLevel4 = (ImageView)mStressIndicator.findViewById(R.id.stress_indicator_img4);
        mImageViewLevel5 = (ImageView)mStressIndicator.findViewById(R.id.stress_indicator_img5);
        // The indicator height is the screen width divided by the golden ratio; for example, 1080
        // px wide gives 1080 / 1.618 ≈ 667 px.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        double phi = 1.61803398875;
        double phiScreenWidth = screenWidth / phi;
        int newHeight = (int) (phiScreenWidth);
        setStressIndicatorSize(newHeight);

        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_session_summary);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Before the load finishes, or with no such session, there is no record to show.
                if (mSessionRecord == null) {
                    return;
                }
                String stressLevel;
                switch(checkedId) {
                    // Any checked id other than min or max lands here, including radio_avg and the
                    // -1 passed when clearCheck runs.
                    default:
                        // String.format uses the default locale, so the decimal separator follows
                        // the device setting.
                        mSessionLf.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getLfAvg())));
                        mSessionHf.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getHfAvg())));
                        // The LF/HF view shows the level word for the stress value, not a number,
                        // and the indicator scrolls to the same level.
                        stressLevel = getStressLevel(mSessionRecord.getStressAvg());
                        mSessionLfOverHf.setText(stressLevel);
                        setStressIndicatorLevel(stressLevel);
                        mSessionRmssd.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getRmssdAvg())));
                        mSessionHrv.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getHrvAvg())));
                        // Heart rate is shown with no decimals and rounded half up, so 72.5 shows
                        // as "73".
                        mSessionHr.setText(String.format("%.0f", Double.valueOf(mSessionRecord.getHrAvg())));
                        mSessionRr.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getRrAvg())));
                        break;
                    case R.id.radio_min:
                        mSessionLf.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getLfMin())));
                        mSessionHf.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getHfMin())));
                        stressLevel = getStressLevel(mSessionRecord.getStressMin());
                        mSessionLfOverHf.setText(stressLevel);
                        setStressIndicatorLevel(stressLevel);
                        mSessionRmssd.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getRmssdMin())));
                        mSessionHrv.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getHrvMin())));
                        mSessionHr.setText(String.format("%.0f", Double.valueOf(mSessionRecord.getHrMin())));
                        mSessionRr.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getRrMin())));
                        break;
                    case R.id.radio_max:
                        mSessionLf.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getLfMax())));
                        mSessionHf.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getHfMax())));
                        stressLevel = getStressLevel(mSessionRecord.getStressMax());
                        mSessionLfOverHf.setText(stressLevel);
                        setStressIndicatorLevel(stressLevel);
                        mSessionRmssd.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getRmssdMax())));
                        mSessionHrv.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getHrvMax())));
                        mSessionHr.setText(String.format("%.0f", Double.valueOf(mSessionRecord.getHrMax())));
                        mSessionRr.setText(String.format("%.2f", Double.valueOf(mSessionRecord.getRrMax())));
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * Maps a numeric string to one of five words by thresholds checked from the top down. For
     * example, "4.5" fails the >= 5 test and passes >= 4, so it gives "Warm". Anything below 2,
     * negatives included, gives "Cool". A string that cannot be parsed as a number throws
     * NumberFormatException.
     */
    private String getStressLevel(String stressLevel){
        double val = Double.valueOf(stressLevel);
        if (val >= 5 ) {
            return "Hot";
        }
        if (val >= 4) {
            return "Warm";
        }
        if (val >= 3) {
            return "Mellow";
        }
        if (val >= 2) {
            return "Calm";
        }
        return "Cool";
    }

    /**
     * Normalizes LF and HF into shares that sum to 1, shifts the given offset from the LF share to
     * the HF share, and returns their ratio. A higher sensitivity uses a smaller offset, so the
     * ratio comes out higher. For example, lfnu 3 and hfnu 1 give shares .75 and .25. With
     * sensitivity 3 that becomes .63 / .37 ≈ 1.70, and with sensitivity 5 it is .75 / .25 = 3.0.
     * Any sensitivity outside 1 to 5 uses the same .280 offset as 2, and lfnu + hfnu = 0 gives
     * NaN.
     */
    private double calcStres(double lfnu, double hfnu){

        double mLfnu=lfnu / (lfnu + hfnu);
        double mHfnu=hfnu / (lfnu + hfnu);
        switch (mSensitivity){
            case 1:
                mLfnu=mLfnu - .320;
                mHfnu=mHfnu + .320;
                return mLfnu/mHfnu;
            case 2:
                mLfnu=mLfnu - .280;
                mHfnu=mHfnu + .280;
                return mLfnu/mHfnu;
            case 3:
                mLfnu=mLfnu - .120;
                mHfnu=mHfnu + .120;
                return mLfnu/mHfnu;
            case 4:
                mLfnu=mLfnu - .070;
                mHfnu=mHfnu + .070;
                return mLfnu/mHfnu;
            case 5:
                return mLfnu/mHfnu;
            default:
                mLfnu=mLfnu - .280;
                mHfnu=mHfnu + .280;
                return mLfnu/mHfnu;

        }

    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches rows whose _id equals the record id given in the arguments.
        String whereClause = "_id LIKE ?";
        String[] whereValues = {mRecordId};
        // Newest _id comes first, and onLoadFinished reads only that first row.
        String sortOrder = "_id DESC";
        CursorLoader loader = new CursorLoader(getActivity(),
                DatabaseContract.SESSION_TABLE_ENTRY.CONTENT_URI,
                DatabaseAccessObject.SessionQuery.PROJECTION,
                whereClause,
                whereValues,
                sortOrder);
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used. With an empty cursor (no such session) nothing is shown.
        if (!data.moveToFirst()) {
            return;
        }
        mSessionRecord = new SessionRecord(data);
        mSessionTag.setText(mSessionRecord.getTag());

        // The duration is in seconds and is split into hours, minutes and seconds. For example,
        // 3725 gives 3725/3600 → 1 hour, (3725 % 3600)/60 = 125/60 → 2 minutes, and 3725 % 60 = 5
        // seconds, shown as "01:02:05".
        Double duration = Double.valueOf(mSessionRecord.getDuration());
        int hrs = (int) (duration / 3600);
        int mins = (int) ((duration % 3600) / 60);
        int secs = (int) (duration % 60);
        String durationString = String.format("%02d:%02d:%02d", hrs, mins, secs);
        mSessionDuration.setText(durationString);
        mType.setText(mSessionRecord.getType());
        mDate.setText(mSessionRecord.getStartDate());
        mTime.setText(mSessionRecord.getStartTime());
        // Checking avg fires the radio listener, which fills the metric views and the indicator
        // from the new record; the check is cleared first, as checking a checked button fires none.
        mRadioGroup.clearCheck();
        mRadioGroup.check(R.id.radio_avg);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    /**
     * Sets the indicator and all five level images to the new height. It then scales the first
     * image's padding by the ratio of the new height to the indicator's previous layout height and
     * applies that padding to all five images. For example, an old height of 500 and a new height
     * of 667 give a ratio of 1.334, so a padding of 30 becomes 40.
     */
    private void setStressIndicatorSize(int newHeight){
        ViewGroup.LayoutParams containerViewParams = mStressIndicator.getLayoutParams();
        int oldHeight = containerViewParams.height;
        containerViewParams.height = newHeight;
        mStressIndicator.requestLayout();
        // Uses the height saved before the layout params were overwritten above; reading it after
        // the assignment would give a ratio of 1.
        float percent = (float) newHeight / (float) oldHeight;
        ViewGroup.LayoutParams vlp1 = mImageViewLevel1.getLayoutParams();
        vlp1.height = newHeight;
        ViewGroup.LayoutParams vlp2 = mImageViewLevel2.getLayoutParams();
        vlp2.height = newHeight;
        ViewGroup.LayoutParams vlp3 = mImageViewLevel3.getLayoutParams();
        vlp3.height = newHeight;
        ViewGroup.LayoutParams vlp4= mImageViewLevel4.getLayoutParams();
        vlp4.height = newHeight;
        ViewGroup.LayoutParams vlp5 = mImageViewLevel5.getLayoutParams();
        vlp5.height = newHeight;

        // All five images take padding scaled from the first image's padding, so any padding that
        // differs on the other four is replaced.
        int paddingLeft = (int)(mImageViewLevel1.getPaddingLeft() * percent);
        int paddingRight = (int)(mImageViewLevel1.getPaddingRight() * percent);
        int paddingTop = (int)(mImageViewLevel1.getPaddingTop() * percent);
        int paddingBottom = (int)(mImageViewLevel1.getPaddingBottom() * percent);
        mImageViewLevel1.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mImageViewLevel2.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mImageViewLevel3.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mImageViewLevel4.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mImageViewLevel5.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);


    }

    private void setStressIndicatorLevel(String stressLevel){
        View v;
        switch (stressLevel) {
            // An unrecognized word falls through to the Cool image.
            default:
            case "Cool":
                v = mImageViewLevel1;
                break;
            case "Calm":
                v = mImageViewLevel2;
                break;
            case "Mellow":
                v = mImageViewLevel3;
                break;
            case "Warm":
                v = mImageViewLevel4;
                break;
            case "Hot":
                v = mImageViewLevel5;
                break;
        }
        mStressIndicator.smoothScrollToY(v);
    }


}
