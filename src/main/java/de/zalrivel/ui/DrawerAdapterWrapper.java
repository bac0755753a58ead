/*
 * Connects a NavigationDrawerFragment to its drawer list. It always builds a DrawerAdapter. A
 * ListView container gets that adapter, while a RecyclerView container gets a RecycleViewAdapter
 * backed by an ItemsModelList. Menu and footer items go to both the DrawerAdapter and the model
 * list. Clicks on DrawerAdapter rows come back through ItemClickListener, which updates the
 * fragment's selection and passes the chosen item to the hosting activity.
 */
package de.zalrivel.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.zalrivel.R;
import de.zalrivel.menuxml.XmlMenuItem;

import java.util.List;

public class DrawerAdapterWrapper 
{
	private Context _context;
	private DrawerAdapter _adapter;
	private ViewGroup _container;
	private NavigationDrawerFragment _parentFragment;

	private ItemsModelList data = new ItemsModelList();
	private RecycleViewAdapter recycleAdapter;
	public DrawerAdapterWrapper(NavigationDrawerFragment parent, ViewGroup container)
	{
		_container = container;
		_parentFragment = parent;
		// getActivity must be non-null here, so the wrapper has to be built while the fragment is
		// attached.
		_context = parent.getActivity();
		_adapter = new DrawerAdapter(_context);
		// Registering the wrapper lets DrawerAdapter rows get their click listeners from it.
		_adapter.setWrapper(this);
		// A RecyclerView gets the recycler adapter and a ListView the list adapter; any other
		// container gets neither.
		if (container instanceof ListView || container instanceof RecyclerView)
		{
			if(container instanceof RecyclerView)
			{
				RecyclerView recyclerView = (RecyclerView) container;
				recycleAdapter = new RecycleViewAdapter(data,parent);
				recyclerView.setAdapter(recycleAdapter);
			}
			else {
				((ListView) container).setAdapter(_adapter);
			}
		}
	}

	/**
	 * Appends to data instead of replacing it, so repeated calls accumulate rows. recycleAdapter
	 * is only set for a RecyclerView container.
	 */
	public void setItems(List<XmlMenuItem> items)
	{
		if (items != null)
		{
			// The DrawerAdapter drops rows without a name or url, but the model list below keeps
			// every item, including category headers.
			_adapter.setItems(items);
			for (XmlMenuItem item : items)
			{
				ItemsModel model = new ItemsModel(item.getName(), item.getCategorieName(),item.getUrl(), item.getCellType());
				data.addItem(model);
			}
			if (recycleAdapter != null)
			{
				recycleAdapter.swap(data);
			}
			inflateAll();
		}
	}

	public void setSelection(int selection)
	{
		_adapter.setItemSelected(selection);
		inflateAll();
	}

	/**
	 * A null list clears the adapter's footers and adds no rows.
	 */
	public void setFooterItems(List<XmlMenuItem> items)
	{
		_adapter.setFooterItems(items);
		if (items != null)
		{
			for (XmlMenuItem item : items)
			{
				Log.d("item is", item.getCategorieName() + ":" + item.getName());
				ItemsModel model = new ItemsModel(item.getName(), item.getCategorieName(),item.getUrl(), item.getCellType());
				// Footers are appended after whatever rows the model list already holds.
				data.addItem(model);
			}
		}
		if (recycleAdapter != null)
		{
			recycleAdapter.swap(data);
		}
	}

	public void clearSelection()
	{
		_adapter.clearSelection();
		inflateAll();
	}

	public void setTextColor(int textColorId)
	{
		_adapter.setTextColor(textColorId);		
	}

	public void inflateAll() 
	{
	}
	
	public View inflateOne(int position)
	{
		// Puts two consecutive rows side by side: position goes into the first container and
		// position+1 into the second when it exists. With an odd count, the last row stands alone.
		View view = View.inflate(_context, R.layout.nav_drawer_container, null);
		ViewGroup cont1 = (ViewGroup) view.findViewById(R.id.drawer_container1);
		ViewGroup cont2 = (ViewGroup) view.findViewById(R.id.drawer_container2);
		View v1 = _adapter.getView(position,null,cont1);
		cont1.addView(v1);
		if (position+1 < _adapter.getCount())
		{
			
			View v2 =  _adapter.getView(position+1,null,cont2);
			cont2.addView(v2);
		}
		
		return view;
	}
	
	class ItemClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v)
		{
			// The position comes from the tag set in DrawerAdapter.getView.
			int position = (Integer) v.getTag();
			_parentFragment.setSelected(DrawerAdapterWrapper.this, position);
			// The context is then cast to NavDrawerActivity, so the fragment's activity must be
			// one; otherwise the click throws ClassCastException.
			Object item = _adapter.getGroup(position);

			((NavDrawerActivity)_context).onNavigationDrawerItemSelected(item);
			_parentFragment.closeDrawer();
		}
	}

	public ItemClickListener createClickListener()
	{
		return new ItemClickListener();
	}

	
}
