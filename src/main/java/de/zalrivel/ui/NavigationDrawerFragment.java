/*
 * Drawer content with a top image and two lists, each in a two-column staggered grid, switched by
 * a tab host so that only one list shows at a time. The host activity hands in the menu items. The
 * fragment keeps its own copy of each list in adapter order, so a tapped position can be turned
 * back into its item and passed to the activity, after which the drawer closes. setUp links the
 * fragment to the activity's DrawerLayout and toolbar toggle and must run before the drawer can be
 * opened or closed from here.
 */
package de.zalrivel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import de.zalrivel.MyApplication;
import de.zalrivel.R;
import de.zalrivel.menuxml.XmlMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: a top image and two tabs, the sections ("Rubriken") and the local and
 * service menu ("Lokales"), each with its own list.
 */
public class NavigationDrawerFragment extends AbstractNavigationDrawerFragment implements InterfaceDrawerAdapterClicked {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(Object item);
    }

    /**
     * Tab position of the section list; any other position shows the local list.
     */
    private static final int TAB_RUBRIKEN = 0;
    private static final int COLUMNS = 2;

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private NetworkImageView topImage;
    private NavDrawerTabHost tabHost;
    private RecyclerView rubrikenList;
    private RecyclerView localesList;
    private DrawerAdapterWrapper rubrikenWrapper;
    private DrawerAdapterWrapper localesWrapper;
    private final List<XmlMenuItem> rubrikenItems = new ArrayList<XmlMenuItem>();
    private final List<XmlMenuItem> localesItems = new ArrayList<XmlMenuItem>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NavigationDrawerCallbacks, otherwise this cast throws
        // ClassCastException on attach.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        topImage = (NetworkImageView) view.findViewById(R.id.drawer_top_image);
        rubrikenList = initList(view, R.id.drawer_list_rubriken);
        localesList = initList(view, R.id.drawer_list_locales);
        tabHost = (NavDrawerTabHost) view.findViewById(R.id.drawer_tabs);
        tabHost.setTabSelectedListener(new NavDrawerTabHost.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                rubrikenList.setVisibility(position == TAB_RUBRIKEN ? View.VISIBLE : View.GONE);
                localesList.setVisibility(position == TAB_RUBRIKEN ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    private RecyclerView initList(View view, int id) {
        RecyclerView list = (RecyclerView) view.findViewById(id);
        list.setLayoutManager(new StaggeredGridLayoutManager(COLUMNS, StaggeredGridLayoutManager.VERTICAL));
        return list;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Needs the fragment to be attached, because it looks the container up in the activity.
        // This view is the one the drawer layout opens and closes.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Brings the toggle's icon in line with whether the drawer is open at this moment.
        drawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, because no drawer layout is known yet.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }

    /**
     * Each call replaces the wrapper and clears the mirrored list, so earlier items and footer
     * entries in the mirror are dropped. A null list leaves the mirror empty.
     */
    public void setRubrikenMenuItems(List<XmlMenuItem> items) {
        rubrikenWrapper = new DrawerAdapterWrapper(this, rubrikenList);
        rubrikenItems.clear();
        addItems(rubrikenWrapper, rubrikenItems, items);
    }

    public void setLocalesMenuItems(List<XmlMenuItem> items) {
        localesWrapper = new DrawerAdapterWrapper(this, localesList);
        localesItems.clear();
        addItems(localesWrapper, localesItems, items);
    }

    /**
     * The mirror is filled in the same order as the wrapper, so one row position indexes both.
     */
    private void addItems(DrawerAdapterWrapper wrapper, List<XmlMenuItem> shown, List<XmlMenuItem> items) {
        wrapper.setItems(items);
        if (items != null) {
            shown.addAll(items);
        }
    }

    /**
     * Only valid after setRubrikenMenuItems, since it uses that wrapper, and only with a non-null
     * list. The footer entries go into the mirror after the section entries, so their positions
     * follow the sections.
     */
    public void setFooterMenuItems(List<XmlMenuItem> items) {
        rubrikenWrapper.setFooterItems(items);
        rubrikenItems.addAll(items);
    }

    public void setSelected(DrawerAdapterWrapper wrapper, int position) {
        wrapper.setSelection(position);
    }

    public void clearSelection() {
        if (rubrikenWrapper != null) {
            rubrikenWrapper.clearSelection();
        }
        if (localesWrapper != null) {
            localesWrapper.clearSelection();
        }
    }

    public void downloadTopImage(String url) {
        topImage.setImageUrl(url, MyApplication.getImageLoader());
    }

    @Override
    public int elementClicked(int itemId, String url) {
        // Rows without a url do nothing but still return their id.
        if (url != null) {
            // The list is chosen by the selected tab, because only the shown list can be tapped.
            // itemId is the index into that list's mirror; for example, tab 0 with itemId 2
            // selects the third section item.
            boolean rubriken = tabHost.getSelectedItem() == TAB_RUBRIKEN;
            List<XmlMenuItem> shown = rubriken ? rubrikenItems : localesItems;
            setSelected(rubriken ? rubrikenWrapper : localesWrapper, itemId);
            callbacks.onNavigationDrawerItemSelected(shown.get(itemId));
            closeDrawer();
        }
        return itemId;
    }
}
