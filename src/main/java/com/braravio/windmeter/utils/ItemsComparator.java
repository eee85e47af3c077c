/*
 * Orders wind records by the field and direction read from saved preferences: time, average speed,
 * gust or lull, each ascending or descending. compare tries each field and order pair in turn and
 * returns the sign from the matching getter pair; a pair it does not know leaves all records
 * equal.
 */
package com.braravio.windmeter.utils;

import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

import java.util.Comparator;

public class ItemsComparator implements Comparator<ItemRecord> {

    /**
     * Both preferences are read once, when the comparator is built, so a changed setting takes
     * effect only in a comparator made afterward, and one instance keeps a single order through a
     * whole sort.
     */
    final String SORT_ORDER = PreferencesHelper.getSortOrder();
    final String SORT_FIELD = PreferencesHelper.getSortField();

    @Override
    public int compare(final ItemRecord one, final ItemRecord two) {


        /*
        * time ascending
        * */
        if (SORT_FIELD.equals("time")
                && SORT_ORDER.equals("ascending")) {
            if (one.getTime() < two.getTime()) return -1;
            if (one.getTime() > two.getTime()) return 1;
            return 0;
        }

        /*
        * time descending
        * */
        if (SORT_FIELD.equals("time")
                && SORT_ORDER.equals("descending")) {
            // Descending swaps the signs: with times 5 and 9, compare(5, 9) gives 1, so the record
            // with 9 is placed first.
            if (one.getTime() > two.getTime()) return -1;
            if (one.getTime() < two.getTime()) return 1;
            return 0;
        }

        /*
        * average ascending
        * */
        if (SORT_FIELD.equals("average")
                && SORT_ORDER.equals("ascending")) {
            if (one.getSpeed() < two.getSpeed()) return -1;
            if (one.getSpeed() > two.getSpeed()) return 1;
            return 0;
        }

        /*
        * average descending
        * */
        if (SORT_FIELD.equals("average")
                && SORT_ORDER.equals("descending")) {
            if (one.getSpeed() > two.getSpeed()) return -1;
            if (one.getSpeed() < two.getSpeed()) return 1;
            return 0;
        }

        /*
        * gust ascending
        * */
        if (SORT_FIELD.equals("gust")
                && SORT_ORDER.equals("ascending")) {
            if (one.getGust() < two.getGust()) return -1;
            if (one.getGust() > two.getGust()) return 1;
            return 0;
        }
        /*
        * gust descending
        * */
        if (SORT_FIELD.equals("gust")
                && SORT_ORDER.equals("descending")) {
            if (one.getGust() > two.getGust()) return -1;
            if (one.getGust() < two.getGust()) return 1;
            return 0;
        }
        /*
        * lull ascending
        * */
        if (SORT_FIELD.equals("lull")
                && SORT_ORDER.equals("ascending")) {
            if (one.getLull() < two.getLull()) return -1;
            if (one.getLull() > two.getLull()) return 1;
            return 0;
        }
        /*
        * lull descending
        * */
        if (SORT_FIELD.equals("lull")
                && SORT_ORDER.equals("descending")) {
            if (one.getLull() > two.getLull()) return -1;
            if (one.getLull() < two.getLull()) return 1;
            return 0;
        }

        // No branch matched, so every pair compares as equal and a stable sort such as
        // Collections.sort leaves the list in its input order.
        return 0;
    }
}
