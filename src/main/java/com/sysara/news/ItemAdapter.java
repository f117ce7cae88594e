/*
 * Adapts a list of NewsItem objects to rows of the news_item layout for a list view: getView looks
 * up the item by position in the stored list and fills the row's title, shortened description,
 * source icon and a "source, date" line.
 */
package com.sysara.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysara.R;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<NewsItem> {

	private ArrayList<NewsItem> objects;

	public ItemAdapter(Context context, int textViewResourceId,
					   ArrayList<NewsItem> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A new row is inflated only when the list offers no recycled one; a reused row simply has
		// its four text views overwritten.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.news_item, null);

		}

		NewsItem i = objects.get(position);

		if (i != null) {

			TextView title = (TextView) v.findViewById(R.id.newsTitle);
            TextView content = (TextView) v.findViewById(R.id.newsDescription);
			TextView label = (TextView) v.findViewById(R.id.icon);
			TextView date = (TextView) v.findViewById(R.id.date);

            title.setText(i.getTitle());
            content.setText(i.getFormattedDescription());
			label.setText(i.getSource().getIcon());
			date.setText(i.getSource().getName()+", "+i.getFormattedDate());
		}

		return v;

	}
}
