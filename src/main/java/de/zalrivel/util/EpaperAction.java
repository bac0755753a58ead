/*
 * Menu action that lets the user pick one of two reader apps in a full-screen dialog and then
 * starts the chosen one. execute opens the dialog. Each reader button dismisses it and launches
 * that app by package name, or opens the app's store page through a market: URI when the package
 * has no launch intent. Tapping the background image only closes the dialog.
 */
package de.zalrivel.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import de.zalrivel.R;
import de.zalrivel.menuxml.XmlMenuItem;
import de.zalrivel.ui.NavDrawerActivity;

public class EpaperAction extends ItemAction
{
    /**
     * Package names given to the package manager for launching, and used as the id in the market:
     * details URI.
     */
    public static final String SHZ_READER = "de.shzmain.areader";
    public static final String ABEIG_READER = "de.abeig.areader";

    public EpaperAction(NavDrawerActivity activity, XmlMenuItem item)
    {
        super(activity, item);
    }

    @Override
    public void execute()
    {
        startEpaperApp();
    }

    public void startEpaperApp()
    {
        // A new dialog is built on every execute call, so nothing is kept between executions.
        final Dialog dialog = new Dialog(navDrawerActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(navDrawerActivity);
        // The layout must contain szh_reader, abeig_reader and background_image, or the
        // findViewById calls below return null.
        View view = inflater.inflate(R.layout.select_app_dialog, null);
        dialog.setContentView(view);

        view.findViewById(R.id.szh_reader).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is closed before the launch, so it is gone when the user comes back
                // to this activity.
                dialog.dismiss();
                startShzReader();
            }
        });

        view.findViewById(R.id.abeig_reader).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                startABeigReader();
            }
        });

        view.findViewById(R.id.background_image).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void startShzReader()
    {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and that null selects the store fallback.
        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(SHZ_READER);
        if (launchIntent != null)
        {
            getActivity().startActivity(launchIntent);//null pointer check in case package name was not found
        }
        else
        {//redirect to play market
            // The market: scheme needs a store app to handle it; with none installed, nothing
            // opens.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + SHZ_READER));
            try
            {
                getActivity().startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void startABeigReader()
    {
        // Same flow as startShzReader, with ABEIG_READER as the package.
        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(ABEIG_READER);
        if (launchIntent != null)
        {
            getActivity().startActivity(launchIntent);//null pointer check in case package name was not found
        }
        else
        {//redirect to play market
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + ABEIG_READER));
            try
            {
                getActivity().startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exposes the hosting activity as the Context for the package manager and startActivity calls.
     */
    public Context getActivity()
    {
        return navDrawerActivity;
    }
}
