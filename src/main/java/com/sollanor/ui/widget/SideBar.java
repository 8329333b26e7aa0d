/*
 * Draws 26 letters in equal bands down the view's height and maps the touch's y position to one of
 * those bands. Each time the finger enters a new band, the code moves the highlight, shows the
 * letter in the optional TextView and scrolls the attached ListView through its adapter's
 * SectionIndexer. Lifting or cancelling the touch clears the highlight and hides the TextView.
 * touchedIndex is the only state shared between onDraw and onTouchEvent, and invalidate keeps the
 * drawing in step with it.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sollanor.R;

/**
 * A vertical A-Z strip beside a ListView. Touching or sliding over a letter shows it in the
 * given TextView and scrolls the list to the first row of that letter's section.
 *
 * The list's adapter (looked up at touch time, so it may be set after setListView) must
 * implement SectionIndexer: getSections() holds the section labels (e.g. "A", "B"), and
 * getPositionForSection(i) gives the first row of getSections()[i]. Letters with no matching
 * section leave the list where it is.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView listView;

	private TextView textView;

	/**
	 * -1 means nothing is touched. No letter index equals it in onDraw, and the first DOWN always
	 * counts as a change.
	 */
	private int touchedIndex = -1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * The TextView that shows the touched letter; it is hidden again when the touch ends.
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In a 520 px tall view each band is 20 px. The text size is 70% of the smaller of band
		// height and width, so letters also fit a strip narrower than a band.
		float itemHeight = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(itemHeight, getWidth()) * 0.7f);
		// Centres the glyphs in a band. ascent is negative, so subtracting half of descent plus
		// ascent moves the baseline below the band's middle by half the glyph height.
		float baseline = itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(
					i == touchedIndex ? R.color.my_color_red : R.color.my_color_gray));
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Maps y in proportion to the height. In a 520 px view, y = 45 gives 45 / 520 * 26 =
			// 2.25, which truncates to 2 ("C"). The clamp below keeps a drag above the top or
			// below the bottom on A or Z.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// Acting only on a change stops every MOVE inside the same band from setting the list
			// selection and redrawing again.
			if (index != touchedIndex) {
				touchedIndex = index;
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				scrollListTo(LETTERS[index]);
				invalidate();
			}
			// Returning true for DOWN makes this view the target of the MOVE and UP events that
			// follow.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedIndex = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void scrollListTo(String letter) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		int headers = 0;
		// With header views the ListView wraps the adapter; positions then shift by the headers.
		if (adapter instanceof HeaderViewListAdapter) {
			headers = listView.getHeaderViewsCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			// A section matches by its string form, ignoring case, so a label "a" also matches
			// "A"; the first match wins.
			if (letter.equalsIgnoreCase(String.valueOf(sections[i]))) {
				int position = indexer.getPositionForSection(i);
				// A negative position leaves the list where it is, but the loop still stops at the
				// first matching label.
				if (position >= 0) {
					// getPositionForSection counts rows of the wrapped adapter, while setSelection
					// counts the ListView's rows including headers. With two headers, section row
					// 5 becomes 7.
					listView.setSelection(position + headers);
				}
				return;
			}
		}
	}
}
