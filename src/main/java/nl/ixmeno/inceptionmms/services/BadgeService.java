package nl.ixmeno.inceptionmms.services;

import android.content.Context;
import android.content.SharedPreferences;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Encapsulates the badge count used for notifications.
 *
 */
public class BadgeService {

    private static BadgeService instance;
    private static final String SERVICE = "badge_service";
    private static final String CURRENT = "current_badge";

    /**
     * Gets an instance of BadgeService. The same instance is always returned once it has
     * been created.
     * @return an instance of BadgeService.
     */
    public static BadgeService getInstance() {
        if (instance == null) {
            instance = new BadgeService();
        }
        return instance;
    }

    /**
     * Gets the current value of the badge counter (number in icon)
     * @param context - application context
     * @return the current value of the badge counter
     */
    public int getBadgeNumber(Context context) {
        // Read from the private "badge_service" preferences; 0 when nothing has been stored yet.
        return context.getSharedPreferences(SERVICE,Context.MODE_PRIVATE).getInt(CURRENT,0);
    }

    /**
     * Values at or below zero are stored as 0 and remove the launcher badge, so the stored count
     * is never negative.
     */
    public void setBadgeNumber(Context context, int number) {
        if (number <= 0) {
            number = 0;
            ShortcutBadger.removeCount(context);
        } else {
            ShortcutBadger.applyCount(context, number);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SERVICE,Context.MODE_PRIVATE).edit();
        editor.putInt(CURRENT, number);
        // apply() writes to disk asynchronously, but a read right after already sees the new
        // value.
        editor.apply();
    }

    public void increaseBadgeNumber(Context context) {
        increaseBadgeNumber(context, 1);
    }

    public void increaseBadgeNumber(Context context, int incrValue) {
        int currentBadgeValue = getBadgeNumber(context);
        int newBadgeValue = currentBadgeValue + incrValue;
        setBadgeNumber(context, newBadgeValue);
    }

    public void decreaseBadgeNumber(Context context) {
        decreaseBadgeNumber(context, 1);
    }

    public void decreaseBadgeNumber(Context context, int decrValue) {
        int currentBadgeValue = getBadgeNumber(context);
        // Going below zero, e.g. 1 - 3 = -2, ends at 0 through setBadgeNumber.
        int newBadgeValue = currentBadgeValue - decrValue;
        setBadgeNumber(context, newBadgeValue);
    }
}
