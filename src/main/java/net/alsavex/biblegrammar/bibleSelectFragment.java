/*
 * Offers three linked lists, book, chapter and section, for picking a verse. Picking a book
 * rebuilds the chapter list, and picking a chapter rebuilds the section list. Picking a section
 * saves the choice and calls the host's onViewSelected. Stored positions are 1-based while list
 * positions are 0-based, so each side subtracts or adds one. Chapter counts come from
 * cfg.bookStruct[book].length, section counts from cfg.bookStruct[book][chapter], and every list
 * uses bookArrayAdapter to highlight one row.
 */
package net.alsavex.biblegrammar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class bibleSelectFragment extends Fragment {
	private View v;
	/**
	 * Current picks, 1-based; 0 after a higher-level click means nothing is chosen yet at that
	 * level.
	 */
	private int sbook, schapter, ssection;
	private ListView book_select, chapter_select, section_select;
	OnViewSelected _mClickListener;
	public interface OnViewSelected {
		void onViewSelected(int i);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast makes a host without OnViewSelected fail at attach time, with a message naming
		// the interface.
		super.onAttach(activity);
		try {
			_mClickListener=(OnViewSelected) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onViewSelected");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only read here; the lists are built from these values in onActivityCreated.
		sbook = PreferencesUtil.getInt(getActivity(), "sbook", 1);
		schapter = PreferencesUtil.getInt(getActivity(), "schapter", 1);
		ssection = PreferencesUtil.getInt(getActivity(), "ssection", 1);
		return inflater.inflate(R.layout.fragment_bible_select, container, false);
	}

	/**
	 * Re-reads the stored position, then resets the book highlight and rebuilds the lower lists.
	 * It uses book_select's adapter, so it must follow onActivityCreated.
	 */
	public void reload(){

		sbook = PreferencesUtil.getInt(getActivity(), "sbook", 1);
		schapter = PreferencesUtil.getInt(getActivity(), "schapter", 1);
		ssection = PreferencesUtil.getInt(getActivity(), "ssection", 1);
		bookArrayAdapter badapter = (bookArrayAdapter) book_select.getAdapter();
		badapter.selected = sbook - 1;
		badapter.notifyDataSetChanged();
		select_chapter(sbook - 1);

		book_select.setSelection(badapter.selected);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		v = getView(); //get reference to the fragment view to find layout resources
		//locate our list resource using the view v.
		book_select = (ListView) v.findViewById(R.id.book_select);
		//create an arraylist to store our data elements.
		ArrayList<String> list = new ArrayList<>();

		for(int i = 0; i< cfg.bookChineseNames.length; i++) list.add(cfg.bookChineseNames[i]);

		//create an array adapter using the default list row layout to present each data element.
		final bookArrayAdapter adapter = new bookArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, list, sbook-1);

		//assign our adapter to the list view in order to display our data.
		book_select.setAdapter(adapter);
		book_select.setSelection(sbook - 1);
		book_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sbook = position + 1;
				adapter.selected = position;
				adapter.notifyDataSetChanged();
				// Zeroing makes select_chapter start with no highlighted chapter (selected -1) and
				// pass -1 on, so the section list stays empty until a chapter is picked.
				schapter = 0;
				ssection = 0;
				select_chapter(position);
			}
		});

		select_chapter(sbook - 1);


	}

	/**
	 * Stores the 0-based chapter and section as 1-based: chapter 2, section 4 are saved as 3 and
	 * 5. The book is taken from the sbook field, which is already 1-based, and MainActivity
	 * ignores the argument given to onViewSelected.
	 */
	private void jump_bible(int book, int chapter, int section){
		PreferencesUtil.putInt(getActivity(), "sbook", sbook);
		PreferencesUtil.putInt(getActivity(), "schapter", chapter+1);
		PreferencesUtil.putInt(getActivity(), "ssection", section+1);

		_mClickListener.onViewSelected(1);
	}

	/**
	 * Each call makes a new adapter and listener; the listener holds that adapter so a click moves
	 * its own highlight.
	 */
	private void select_chapter(final int book) {

		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < cfg.bookStruct[book].length; i++) {
			list.add(cfg.chinese_number(i + 1) + "章");
		}
		//locate our list resource using the view v.
		chapter_select = (ListView)v.findViewById(R.id.chapter_select);
		final bookArrayAdapter adapter = new bookArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, list, schapter-1);
		//assign our adapter to the list view in order to display our data.
		chapter_select.setAdapter(adapter);
		chapter_select.setSelection(adapter.selected);
		chapter_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				adapter.selected = position;
				adapter.notifyDataSetChanged();
				ssection = 0;
				select_section(book, position);

			}
		});
		select_section(book, schapter - 1); //show the sections of the current chapter
	}

	private void select_section(final int book, final int chapter){
		ArrayList<String> list = new ArrayList<String>();
		// A negative chapter, as after a fresh book pick, leaves the section list empty.
		if (chapter>=0) {
			for (int i = 0; i < cfg.bookStruct[book][chapter]; i++) {
				list.add(cfg.chinese_number(i + 1) + "節");
			}
		}
		//locate our list resource using the view v.
		section_select = (ListView)v.findViewById(R.id.section_select);
		final bookArrayAdapter adapter = new bookArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, list, ssection - 1);
		//assign our adapter to the list view in order to display our data.
		section_select.setAdapter(adapter);
		section_select.setSelection(adapter.selected);
		section_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				adapter.selected = position;
				adapter.notifyDataSetChanged();
				jump_bible(book, chapter, position);
			}
		});
	}

	/**
	 * Paints the row at selected with the pressed colour and all others with the default colour;
	 * -1 highlights none.
	 */
	private class bookArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private List<String> data;
		public int selected;

		public bookArrayAdapter(Context context, int textViewResourceId, List<String> objects, int start) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.selected = start;
			data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_bible_select_item, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.texta);
			// Both branches set a colour, so a recycled row never keeps a highlight from its
			// earlier position.
			if (this.selected == position) {
				convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.pressed_color));
			} else {
				convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.default_color));
			}
			textView.setText(data.get(position));
			return convertView;
		}
	}
}
