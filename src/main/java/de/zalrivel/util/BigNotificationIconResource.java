/*
 * Supplies the big notification icon resource id; it always returns null.
 */
package de.zalrivel.util;

public class BigNotificationIconResource
{
    private BigNotificationIconResource()
    {
    }

    public static Integer getBigNotificationResource()
    {
        return null;
    }
}
