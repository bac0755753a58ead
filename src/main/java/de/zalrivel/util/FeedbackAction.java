/*
 * Opens a mail composer through a chooser. The address comes from the item's "mailto" property,
 * and an optional "subject" property is added as the subject query.
 */
package de.zalrivel.util;

import android.content.Intent;
import android.net.Uri;

import de.zalrivel.R;
import de.zalrivel.menuxml.XmlMenuItem;
import de.zalrivel.ui.NavDrawerActivity;

public class FeedbackAction extends ItemAction
{
    public FeedbackAction(NavDrawerActivity activity, XmlMenuItem item)
    {
        super(activity, item);
    }

    @Override
    public void execute()
    {
        String subject = item.getProp("subject");
        String mailto = item.getProp("mailto");

        // A missing address gives a bare "mailto:" with no recipient. For example, mailto x with
        // subject Hi gives "mailto:x?subject=Hi".
        if (mailto == null)
        {
            mailto = "";
        }

        String uri = "mailto:" + mailto;
        if (subject != null)
        {
            uri += ("?subject=" + subject);
        }

        Uri data = Uri.parse(uri);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(data);
        navDrawerActivity.startActivity(Intent.createChooser(intent, navDrawerActivity.getString(R.string.send_feedback)));
    }
}
