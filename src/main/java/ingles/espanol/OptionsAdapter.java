/*
 * List adapter that pairs each label from the options string array with the icon at the same index
 * and shows the pair in custom_row rows, reusing a recycled row when the list passes one.
 */
package ingles.espanol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class OptionsAdapter extends BaseAdapter {
	private final Context context;
	private final String[] labels;

	/**
	 * Icons are matched to labels by position, so the options array may hold at most two entries
	 * before getView runs past this array.
	 */
	private final int[] icons = new int[]{R.drawable.ic_cursodeingles_off, R.drawable.ic_moreapp_off};

	OptionsAdapter(Context c) {
		labels = c.getResources().getStringArray(R.array.options);
		context = c;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int pos) {
		return labels[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parentView) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// If no inflater is returned, convertView stays null and null is returned.
			if (vi != null) convertView = vi.inflate(R.layout.custom_row,
					parentView, false);
		}

		if (convertView != null) {
			TextView textV = convertView.findViewById(R.id.rowText);
			ImageView imageV = convertView.findViewById(R.id.rowView);
			textV.setText(labels[pos]);
			imageV.setImageResource(icons[pos]);
		}
		return convertView;
	}
}
