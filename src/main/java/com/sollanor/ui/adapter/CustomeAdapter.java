/*
 * Backs a checkable contact list with letter headers and a side index. setContacts derives the
 * sections once: it walks the sorted list and notes each new first letter together with its row.
 * getView, getPositionForSection and getSectionForPosition all read those two parallel lists.
 * Check state is kept by row position, so it lasts only as long as the current list.
 */
package com.sollanor.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sollanor.R;
import com.sollanor.ui.entity.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 通讯录联系人列表: contacts sorted by pinyin, the catalog letter shown on the first row of each
 * letter, and a check box per row; tapping a row toggles it. Letters are A-Z, anything else is "#".
 *
 * As a SectionIndexer the sections are the letters present, in list order; getPositionForSection
 * takes a section index, or a letter character ('A'..'Z', '#') as well.
 */
public class CustomeAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<Contact> contacts;
	/** Positions of the checked rows. */
	private Set<Integer> checked = new HashSet<Integer>();
	/** The letters present, in list order, and the first row of each. */
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public CustomeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list must already be sorted by pinyin. Clears the checks.
	 */
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
		checked.clear();
		sections.clear();
		sectionPositions.clear();
		if (contacts != null) {
			for (int i = 0; i < contacts.size(); i++) {
				String letter = getCatalog(i);
				// Only the previous section is compared, which is why the input must be sorted.
				// Example: pinyin "an", "bo", "ben", "" gives sections A, B, # with first rows 0,
				// 1, 3.
				if (sections.isEmpty() || !letter.equals(sections.get(sections.size() - 1))) {
					sections.add(letter);
					sectionPositions.add(i);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The checked contacts, in list order; empty when none.
	 */
	public List<Contact> getChecked() {
		List<Contact> result = new ArrayList<Contact>();
		if (contacts != null) {
			for (int i = 0; i < contacts.size(); i++) {
				if (checked.contains(i)) {
					result.add(contacts.get(i));
				}
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The upper-case first letter of the contact's pinyin, or "#".
	 */
	private String getCatalog(int position) {
		String py = contacts.get(position).getPingying();
		if (!TextUtils.isEmpty(py)) {
			// Only the first character counts. A digit or a non-Latin character falls through to
			// "#".
			char c = Character.toUpperCase(py.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_contact_item, null);
			holder = new ViewHolder();
			holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
			holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.RB);
			holder.layout = convertView.findViewById(R.id.contactitem_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact contact = contacts.get(position);
		String catalog = getCatalog(position);
		// A row shows its header only when its letter differs from the row above, which matches
		// where setContacts opens a section.
		if (position == 0 || !catalog.equals(getCatalog(position - 1))) {
			holder.tvCatalog.setVisibility(View.VISIBLE);
			holder.tvCatalog.setText(catalog);
		} else {
			holder.tvCatalog.setVisibility(View.GONE);
		}
		holder.tvNick.setText(contact.getName());
		holder.checkBox.setChecked(checked.contains(position));
		final CheckBox checkBox = holder.checkBox;
		// Rebound on every call because recycled views keep the old listener. position and
		// checkBox are captured fresh for each bind.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checked.contains(position)) {
					checked.remove(position);
				} else {
					checked.add(position);
				}
				// Updates the visible box directly instead of notifying the whole list.
				checkBox.setChecked(checked.contains(position));
			}
		});
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray(new String[sections.size()]);
	}

	/**
	 * First row of the section at that index; a value that is a letter character ('A'..'Z', '#'
	 * or lower case) is taken as that letter. -1 when the letter has no row.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Indices and letter codes do not overlap: there are at most 27 sections, while '#' is 35
		// and 'A' is 65.
		if (section >= 0 && section < sections.size()) {
			return sectionPositions.get(section);
		}
		// Example: 'b' (98) lies past the indices, so it becomes "B". In sections A, B, # that is
		// found at index 1, which returns row 1.
		String letter = String.valueOf((char) section).toUpperCase(Locale.US);
		int index = sections.indexOf(letter);
		return index < 0 ? -1 : sectionPositions.get(index);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section whose first row is at or before position. Row 2 in the example
		// above gives 1 (B). With no sections the answer is 0.
		int section = 0;
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (sectionPositions.get(i) <= position) {
				section = i;
			} else {
				break;
			}
		}
		return section;
	}

	class ViewHolder {
		public TextView tvCatalog;
		public TextView tvNick;
		public CheckBox checkBox;
		public View layout;
	}
}
