/*
 * Dialog for choosing the widget update interval from a single-choice list, plus static helpers
 * that keep the interval in the "Widget_preferences" shared preferences under "Widget_interval".
 * calcUpdateInterval and calcUpdateIntervalItem convert between list position and stored interval,
 * so positions 0 to 4 stand for the five INTERVAL constants in ascending order. A choice is saved
 * only when OK is pressed, after which the hosting WidgetConfigActivity is told to refresh.
 */
package de.zalrivel.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.zalrivel.R;
import de.zalrivel.WidgetConfigActivity;

public class SelectTimeDialogFragment extends DialogFragment
{
    /**
     * The stored values are exactly 60000, 180000, 300000, 600000 and 1800000. Any other stored
     * value maps back to list position 0.
     */
    public static final int INTERVAL_1MIN = 60000;
    public static final int INTERVAL_3MIN = INTERVAL_1MIN * 3;
    public static final int INTERVAL_5MIN = INTERVAL_1MIN * 5;
    public static final int INTERVAL_10MIN = INTERVAL_1MIN * 10;
    public static final int INTERVAL_30MIN = INTERVAL_1MIN * 30;
    /**
     * Position currently checked in the list. It changes on every tap, but only the OK button
     * writes it to preferences.
     */
    int selectedItem;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Read again from preferences each time the dialog is built, so an unconfirmed choice is
        // lost when the dialog is recreated.
        selectedItem = getUpdateIntervalItem(getActivity());

        builder.setTitle(R.string.select_interval_title)
                .setSingleChoiceItems(R.array.intervals, selectedItem, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        selectedItem = which;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // getActivity() must be a WidgetConfigActivity, or the cast on the next
                        // line throws ClassCastException.
                        setUpdateIntervalItem(getActivity(), selectedItem);
                        ((WidgetConfigActivity) getActivity()).updateActivity();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // do nothing during closing dialog
                    }
                });
        // return dialog
        return builder.create();
    }

    public static int getUpdateInterval(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("Widget_preferences", Context.MODE_PRIVATE);
        // Falls back to INTERVAL_30MIN, which is list position 4, when nothing has been saved yet.
        return sp.getInt("Widget_interval", INTERVAL_30MIN);
    }

    public static int getUpdateIntervalItem(Context context)
    {
        return calcUpdateIntervalItem(getUpdateInterval(context));
    }

    private static int calcUpdateInterval(int selectedItem)
    {
        // Position 0 and any index outside 1 to 4 give INTERVAL_1MIN.
        int interval = INTERVAL_1MIN;
        switch (selectedItem)
        {
            case 1:
                interval = INTERVAL_3MIN;
                break;
            case 2:
                interval = INTERVAL_5MIN;
                break;
            case 3:
                interval = INTERVAL_10MIN;
                break;
            case 4:
                interval = INTERVAL_30MIN;
                break;
        }
        return interval;
    }

    private static int calcUpdateIntervalItem(int interval)
    {
        // Reverse of calcUpdateInterval. An interval that matches no constant, such as 120000,
        // gives position 0, and saving that position stores 60000.
        int selectedItem = 0;
        switch (interval)
        {
            case INTERVAL_3MIN:
                selectedItem = 1;
                break;
            case INTERVAL_5MIN:
                selectedItem = 2;
                break;
            case INTERVAL_10MIN:
                selectedItem = 3;
                break;
            case INTERVAL_30MIN:
                selectedItem = 4;
                break;
        }
        return selectedItem;
    }

    public static void setUpdateIntervalItem(Context context, int newCheckedItem)
    {
        SharedPreferences sp = context.getSharedPreferences("Widget_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("Widget_interval", calcUpdateInterval(newCheckedItem));
        // apply writes to disk asynchronously, but getUpdateInterval already sees the new value
        // through the in-memory preferences.
        editor.apply();
    }

}
