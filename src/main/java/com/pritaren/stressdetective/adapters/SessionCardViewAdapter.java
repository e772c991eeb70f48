package com.pritaren.stressdetective.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.RecyclerViewClickListener;
import com.pritaren.stressdetective.db.DatabaseAccessObject;

public class SessionCardViewAdapter extends RecyclerView.Adapter<SessionCardViewAdapter.ViewHolder> {

    //-------------------------------------------------------------------
    //   member variables
    //-------------------------------------------------------------------
    Context mContext;
    CursorAdapter mCursorAdapter;
    /**
     * This adapter's own listener, which its view holders call.
     */
    private RecyclerViewClickListener mOnClickListener;
    private DatabaseAccessObject mDatabaseAccessObject;


    //-------------------------------------------------------------------
    //   member functions
    //-------------------------------------------------------------------
    public SessionCardViewAdapter(RecyclerViewClickListener onClickListener, Context context, Cursor cursor) {
        mContext = context;
        mDatabaseAccessObject = new DatabaseAccessObject(mContext);
        mCursorAdapter =
                new CursorAdapter(mContext, cursor, 0) {
                    @Override
                    public View newView(Context context, Cursor cursor, ViewGroup parent) {
                        // Use a layout inflater to get a row view
                        View v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.card_session_list, parent, false);
                        return v;
                    }

                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {

                        // Views are looked up again on every bind instead of using the holder's
                        // cached fields.
                        TextView vDate = (TextView) view.findViewById(R.id.card_session_date_text);
                        TextView vTime = (TextView) view.findViewById(R.id.card_session_time_text);

                        // Find fields to populate in the current cursor position
                        String startDate = cursor.getString(cursor.getColumnIndexOrThrow("start_date"));
                        String startTime = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));

                        // Set the text in the text views
                        vDate.setText(startDate);
                        vTime.setText(startTime);
                    }
                };
        mOnClickListener = onClickListener;
    }

    // Determine the cursor row count
    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }

    // Pass in the new cursor to allow the CursorAdapter to update the old one.
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    // Getting items id for the method that we are overridden.
    @Override
    public long getItemId(int i) {
        // Returns the position itself as the id, so ids shift whenever rows are inserted or
        // removed.
        return i;
    }

    // Return the session id at the position
    public String getSessionId(int i) {
        // The cursor is shared with binding, so its position is saved and restored around the
        // lookup to leave binding state unchanged.
        Cursor cursor = mCursorAdapter.getCursor();
        int currentPos = cursor.getPosition();
        cursor.moveToPosition(i);
        // Reads the "_id" column as text; an out-of-range index leaves the cursor unmoved and the
        // read fails.
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        cursor.moveToPosition(currentPos);
        return id;
    }

    /**
     * Methods to be overridden for the RecyclerView.Adapter when using a Cursor Adapter
     * for ListView
     **/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The wrapped CursorAdapter binds from the cursor's current row, so the cursor must be
        // moved to this position before bindView is called.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(viewHolder.itemView, mContext, mCursorAdapter.getCursor());
    }


    /************* ViewHolder class ****************/
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // declare the views that we want to keep a reference to.
        protected TextView vDate;
        protected TextView vTime;

        public ViewHolder(View v) {
            super(v);
            // Both the root view and the inner card view forward clicks to the same handler, so
            // either reports this row's layout position.
            v.setOnClickListener(this);
            vDate = (TextView) v.findViewById(R.id.card_session_date_text);
            vTime = (TextView) v.findViewById(R.id.card_session_time_text);

            // onClick listener for the row background.
            v.findViewById(R.id.card_session_view).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mOnClickListener.recyclerViewListClicked(v, this.getLayoutPosition());
        }
    }

}
