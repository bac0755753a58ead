/*
 * Empty abstract base over the framework Fragment, for navigation drawer fragments to extend.
 */
package de.zalrivel.ui;

import android.app.Fragment;

public abstract class AbstractNavigationDrawerFragment extends Fragment {
}
