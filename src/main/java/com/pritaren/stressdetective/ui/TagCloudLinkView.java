/*
 * A RelativeLayout that lays out text tags in rows that wrap when the measured width runs out.
 * Tags are drawn once after the first global layout and redrawn on each remove. Tags added later
 * appear only after drawTags is called again. Tapping a tag calls the select listener. When
 * deletion is enabled, a delete icon opens a confirmation dialog whose yes button removes the tag
 * and notifies the delete listener.
 */
package com.pritaren.stressdetective.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritaren.stressdetective.R;

import java.util.ArrayList;
import java.util.List;

public class TagCloudLinkView extends RelativeLayout {

	private static final int HEIGHT_WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int LAYOUT_WIDTH_OFFSET = 5;
	private static final int INNER_VIEW_PADDING = 10;
	private static final int TAG_LAYOUT_LEFT_MERGIN = 10;
	private static final int TAG_LAYOUT_TOP_MERGIN = 10;
	private static final int DEFAULT_TAG_TEXT_COLOR = Color.parseColor("#1a1a1a");

	private LayoutInflater mInflater;
	private ViewTreeObserver mViewTreeObserber;
	private int mHeight;
	private int mWidth;
	/**
	 * getTags returns this same list, so callers see and can change the live contents.
	 */
	private List<Tag> mTags = new ArrayList<Tag>();

	/**
	 * Set on the first global layout; until then drawTags does nothing.
	 */
	private boolean mInitialized = false;
	private int mTagTextColor;
	private float mTagTextSize;
	private boolean mIsDeletable;
	private OnTagSelectListener mSelectListener;
	private OnTagDeleteListener mDeleteListener;

	public TagCloudLinkView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initialize(ctx, attrs, 0);
	}

	public TagCloudLinkView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		initialize(ctx, attrs, defStyle);
	}

	private void initialize(Context ctx, AttributeSet attrs, int defStyle) {
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewTreeObserber = getViewTreeObserver();
		// The listener stays registered, but the flag limits this callback to a single draw.
		mViewTreeObserber.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (!mInitialized) {
					mInitialized = true;
					drawTags();
				}
			}
		});

		// Reads the text colour and the deletable flag by styleable index, using the defaults when
		// an attribute is missing.
		TypedArray typeArray = ctx.obtainStyledAttributes(attrs, R.styleable.TagCloudLinkView, defStyle, defStyle);
		mTagTextColor = typeArray.getColor(1, DEFAULT_TAG_TEXT_COLOR);
		mIsDeletable = typeArray.getBoolean(3, false);
		typeArray.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// drawTags uses the stored width to decide where rows wrap; it is 0 until the first size
		// change.
		mWidth = w;
		mHeight = h;
	}
	
	public int width() {
		return mWidth;
		
	}
	
	public int height() {
		return mHeight;
	}

	/**
	 * Adding does not redraw; the tag appears on the next drawTags call.
	 */
	public void add(Tag tag) {
		this.mTags.add(tag);
	}
	
	public void drawTags() {
		
		if (mInitialized) {
			removeAllViews();

			// row is 1-based and becomes each tag's view id, so RelativeLayout rules can refer to
			// earlier tags by id.
			int row = 1;
			// total is the running width of the current row, starting from the horizontal padding.
			float total = getPaddingLeft() + getPaddingRight();
			// Holds the id of the first tag in the current row; tags in the same row align their
			// top to it, and a new row is placed below it.
			int previousIndex = row;
			int listIndex = 0;
			for (final Tag tag : mTags) {
				final int position = listIndex;
				View tagLayout = mInflater.inflate(R.layout.tag, null);
				tagLayout.setId(row);
				TextView tagView = (TextView) tagLayout.findViewById(R.id.tag_txt);
				tagView.setText(tag.getText());
				tagView.setBackgroundResource(R.drawable.fooditem_blue_bg);
				tagView.setTextColor(mTagTextColor);
				tagView.setTextSize(16.0f);
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSelectListener != null) {
							mSelectListener.onTagSelected(tag, position);
						}
					}
				});

				// The tag's width is estimated as its text width plus 20.
				float tagWidth = tagView.getPaint().measureText(tag.getText()) + 20;
					ImageView deletableView = (ImageView) tagLayout.findViewById(R.id.delete_txt);
					if (mIsDeletable) {
						deletableView.setVisibility(View.VISIBLE);
						deletableView.setPadding(24, 0, 0, 0);
						deletableView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mDeleteListener != null) {
									displayDeleteDialog(tag, position);
								}
							}
						});
						// A visible delete icon adds its measured width plus 20 to the estimate.
						tagWidth += deletableView.getMeasuredWidth() + 20;
					} else {
						deletableView.setVisibility(View.GONE);
					}

				RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(HEIGHT_WC, HEIGHT_WC);
				tagParams.setMargins(0, 0, 0, 0);
				// Wraps when the row would overflow, for example with width 300, total 250 and a
				// 50-wide tag, 250+50+5 = 305 ≥ 300 starts a new row, while a 40-wide tag (295)
				// stays.
				if (mWidth <= (total + tagWidth + LAYOUT_WIDTH_OFFSET)) {
					tagParams.addRule(RelativeLayout.BELOW, previousIndex);
					tagParams.topMargin = TAG_LAYOUT_TOP_MERGIN;

					total = getPaddingLeft() + getPaddingRight();

					// The wrapped tag becomes the anchor for the new row.
					previousIndex = row;
				} else {
					tagParams.addRule(RelativeLayout.ALIGN_TOP, previousIndex);
					// Places the tag to the right of the tag drawn just before it.
					tagParams.addRule(RelativeLayout.RIGHT_OF, row - 1);

					// Only tags after the first get the left margin, which is also added to the
					// row width.
					if (row > 1) {
						tagParams.leftMargin = TAG_LAYOUT_LEFT_MERGIN;
						total += TAG_LAYOUT_LEFT_MERGIN;
					}
				}
				total += tagWidth;
				addView(tagLayout, tagParams);
				row++;
				listIndex++;
			}
		}
	}

	protected void displayDeleteDialog(final Tag tag, final int position) {
		new MaterialDialog.Builder(getContext())
			.title("Remove Food")
			.content("Are you sure you want to remove " + tag.getText() + " from your meal?")
			.positiveText("YES")
			.negativeText("NO")
			.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);

					// Removing redraws first, so the listener is called after the views are
					// rebuilt; position is the index captured when the tags were last drawn.
					remove(position);
					mDeleteListener.onTagDeleted(tag, position);
				}

				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					dialog.dismiss();
				}
			})
			.show();
	}

	public List<Tag> getTags() {
		return mTags;
	}

	/**
	 * Redrawing after removal rebuilds every click listener, so captured positions match the
	 * shortened list; an index out of range throws IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		mTags.remove(position);
		drawTags();
	}

	public void setOnTagSelectListener(OnTagSelectListener selectListener) {
		mSelectListener = selectListener;
	}

	public void setOnTagDeleteListener(OnTagDeleteListener deleteListener) {
		mDeleteListener = deleteListener;
	}

	public interface OnTagDeleteListener {
		void onTagDeleted(Tag tag, int position);
	}

	public interface OnTagSelectListener {
		void onTagSelected(Tag tag, int position);
	}

}
