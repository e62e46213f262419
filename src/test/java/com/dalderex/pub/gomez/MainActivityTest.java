/*
 * Robolectric checks of the main screen after launch: the toolbar's Settings and About entries,
 * the 56-row playlist with its first, second and last titles, the player and banner views, and the
 * About toast.
 */
package com.dalderex.pub.gomez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Scrolling and then idling lays the row out. findViewHolderForAdapterPosition gives null for
     * a row that is not laid out, which would throw here. PlayerTest also uses this helper.
     */
    static String rowTitle(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void launchShowsMenuPlaylistPlayerAndBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's action bar is a Toolbar under the support library's action_bar id, and it
        // holds the inflated menu.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.settings));
        assertNotNull(menu.findItem(R.id.about));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(56, list.getAdapter().getItemCount());
        assertEquals("  ", rowTitle(list, 0));
        assertEquals("Selena Gomez - 11 Rise (official audio)", rowTitle(list, 1));
        assertEquals("Selena Quintanilla Ft. Selena Gomez - Bidi Bidi Bom Bom - Enamorada de ti CD 2012",
                rowTitle(list, 55));
        assertNotNull(activity.findViewById(R.id.jcplayer));
        assertNotNull(activity.findViewById(R.id.ad_view));
    }

    @Test
    public void aboutShowsCopyright() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals("Copyright \u00a9 2019 example-dev", ShadowToast.getTextOfLatestToast());
    }
}
