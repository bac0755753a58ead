/*
 * Feeds a ListView with menu rows followed by footer rows. The two lists are held separately, but
 * every position-based method treats them as one sequence. setItems and setFooterItems filter and
 * replace the lists and then notify observers, while setItemSelected and clearSelection move the
 * highlighted position. getView inflates a fresh row, tags it with its position and attaches a
 * click listener from DrawerAdapterWrapper, so setWrapper must be called before any row is drawn.
 */
package de.zalrivel.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.zalrivel.MyApplication;
import de.zalrivel.R;
import de.zalrivel.menuxml.XmlMenuItem;
import de.zalrivel.util.DisplayUnitsConverter;
import de.zalrivel.util.FontManager;
import de.zalrivel.util.TwoStateNetworkIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the navigation drawer entries and footer entries.
 */
public class DrawerAdapter extends BaseAdapter
{

	/**
	 * Wraps a LinearLayout row so it can be handed out as a RecyclerView holder; itemView casts it
	 * back to that type.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder
	{

		ViewHolder(LinearLayout itemView)
		{
			super(itemView);
		}

		LinearLayout itemView()
		{
			return (LinearLayout) itemView;
		}
	}

	private final ImageLoader imageLoader;
	private static final String TAG = "DrawableAdapter";
	private List<XmlMenuItem> items;
	private List<XmlMenuItem> footerItems;
	private DrawerAdapterWrapper _wrapper;
	private int _textColor;
	private Context context;
	private int _selectedTextColor;
	private int selectedPosition;

	/**
	 * Builds a full-width, content-height LinearLayout with dividers between its children.
	 */
	ViewHolder onCreateViewHolder()
	{
		LinearLayout layout = new LinearLayout(context, null);
		layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		return new ViewHolder(layout);
	}

	public DrawerAdapter(Context mainActivity)
	{
		items = new ArrayList<XmlMenuItem>(0);
		footerItems = new ArrayList<XmlMenuItem>(0);
		// Both colors are resource ids, resolved with getColor only when a row is drawn; a
		// selectedPosition of -1 means no row is highlighted.
		_textColor = R.color.secondary_text;
		_selectedTextColor = R.color.primary;
		selectedPosition = -1;
		context = mainActivity;
		// The image loader comes from MyApplication and is shared by every row's icon.
		imageLoader= MyApplication.getImageLoader();
	}
	public void setWrapper(DrawerAdapterWrapper wrapper)
	{
		_wrapper = wrapper;
	}

	@Override
	public int getCount()
	{
		// Footer rows are counted too, so the list shows the menu items first and the footers
		// after them.
		return items.size() + footerItems.size();
	}

	public void setTextColor(int textColorId)
	{
		_textColor = textColorId;
	}

	@Override
	public Object getItem(int position)
	{
		// Past the menu items come the footer items.
		return getGroup(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids do not stay with an item when the lists change.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.d("getView", position+"");
		View myView;
		RecyclerView.ViewHolder vh;
		vh=onCreateViewHolder();

		// convertView is not reused: every call inflates a new row.
		myView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_item, parent, false);
		// ItemClickListener reads this tag back to learn which position was clicked.
		myView.setTag(position);
		
		XmlMenuItem i = (XmlMenuItem) getGroup(position);
		
		// isSHZ compares two different string literals and returns false, so only the else branch
		// runs and every row shows its divider.
		if(isSHZ())
		{
			TwoStateNetworkIcon icon = (TwoStateNetworkIcon) myView.findViewById(R.id.item_icon);
			icon.init();
			icon.setActivated(selectedPosition == position);
			icon.setUrl(i.getProp("icon"), imageLoader);
			icon.setUrlActive(i.getProp("icon-active"), imageLoader);
			icon.setDefaultIcon(R.drawable.marker_big);
			icon.setDefaultActiveIcon(R.drawable.marker_big_pressed);
			View divider = myView.findViewById(R.id.footer_items_divider);
			// Shows the divider only under the last menu item, separating the menu from the
			// footers.
			if (position == items.size() - 1)
			{
				divider.setVisibility(View.VISIBLE);
			}
			else
			{
				divider.setVisibility(View.GONE);
			}
			
		}else{
			View divider = myView.findViewById(R.id.footer_items_divider);
			divider.setVisibility(View.VISIBLE);
		}
		TextView title = (TextView) myView.findViewById(R.id.title);
		Typeface font = FontManager.getInstance(myView.getContext().getAssets())
				.getFont("Fonts/PragatiNarrow-Regular.ttf");
		title.setTypeface(font, Typeface.NORMAL);
		// A row without a name falls back to its category name.
		if (i.getName() != null)
		{
			title.setText(i.getName());

		}
		else
		{
			title.setText(i.getCategorieName());

		}
		

		if (selectedPosition == position)
		{
			title.setTextColor(context.getResources().getColor(_selectedTextColor));

		}
		else
		{
			title.setTextColor(context.getResources().getColor(_textColor));

		}
		myView.setActivated(selectedPosition == position);

		// _wrapper is dereferenced here, so setWrapper must have run first.
		myView.setOnClickListener(_wrapper.createClickListener());

		ViewGroup.LayoutParams params = myView.getLayoutParams();
		// Density-independent units, so the row keeps its size on any screen.
		params.height = (int) DisplayUnitsConverter.dipToPixels(context, 22);
		myView.setLayoutParams(params);

		return myView;
	}

	public Object getGroup(int groupPosition)
	{

		Object o;
		// Positions below items.size() map to menu items and the rest to footers. With 5 items and
		// 2 footers, position 6 returns footer index 1; a position at or past getCount makes
		// List.get throw.
		if (groupPosition < items.size())
		{
			o = items.get(groupPosition);
		}
		else
		{
			groupPosition = groupPosition - items.size();
			o = footerItems.get(groupPosition);
		}

		return o;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		// Only menu items count, so an adapter holding footers alone still reports itself empty.
		return items.isEmpty();
	}

	public void setItems(List<XmlMenuItem> items)
	{
		// This replaces the list rather than appending to it; a null argument leaves the adapter
		// with no menu items.
		this.items.clear();
		if (items != null)
		{
			for (XmlMenuItem item : items)
			{
				// Rows lacking a name or url, such as category headers, are dropped.
				if (isValid(item))
				{
					this.items.add(item);
				}
			}
		}
		// Sends both the changed and the invalidated notice, so attached lists redraw from
		// scratch.
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	/**
	 * Footer entries need only a url; a null list clears them.
	 */
	public void setFooterItems(List<XmlMenuItem> items)
	{
		footerItems.clear();
		if (items != null)
		{
			for (XmlMenuItem item : items)
			{
				if (item.getUrl() != null)
				{
					this.footerItems.add(item);
				}
			}
		}
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	private boolean isValid(XmlMenuItem item)
	{
		return item.getName() != null && item.getUrl() != null;
	}

	public void setItemSelected(int childPosition) {
		// The position indexes the combined sequence and is not range-checked; the highlight
		// appears on the next redraw.
		selectedPosition = childPosition;
		notifyDataSetChanged();
	}

	public void clearSelection() {
		selectedPosition = -1;
		notifyDataSetChanged();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}
	private static boolean isSHZ()
	{
		return "one_menu".equals("double_menu");
	}

	public boolean isCheckableItem(int groupPosition) {
		// Only menu items can be checked; footers cannot.
		return groupPosition < items.size();
	}

}
