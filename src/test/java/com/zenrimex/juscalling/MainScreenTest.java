/*
 * Logs in through the app, then clicks each bottom tab and checks which fragment is the single
 * visible one in the main container. It finishes on the contacts tab to confirm that the fragment
 * instance shown after login was kept. It also checks that Utils.disableShiftMode lets a freshly
 * built navigation bar show every item's label.
 */
package com.zenrimex.juscalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.zenrimex.juscalling.activity.Fragment.ContactsTabFragment;
import com.zenrimex.juscalling.activity.Fragment.DialPadTabFragment;
import com.zenrimex.juscalling.activity.Fragment.MineTabFragment;
import com.zenrimex.juscalling.activity.Fragment.MonitoringTabFragment;
import com.zenrimex.juscalling.activity.Fragment.RecentCallTabFragment;
import com.zenrimex.juscalling.activity.QinQingPhoneMainActivity;
import com.zenrimex.juscalling.tools.Utils;

import org.junit.Test;

/** The main screen's five tabs switch, each tab keeping its fragment. */
public class MainScreenTest extends AppTestBase {
    /**
     * TABS and FRAGMENTS run in parallel: the fragment class at index i is the one that tab i must
     * show.
     */
    private static final int[] TABS = {R.id.tab_contacts, R.id.tab_dial_pad, R.id.tab_recent_call,
            R.id.tab_monitoring, R.id.tab_mine};
    private static final Class<?>[] FRAGMENTS = {ContactsTabFragment.class, DialPadTabFragment.class,
            RecentCallTabFragment.class, MonitoringTabFragment.class, MineTabFragment.class};

    /** The one fragment that shows in the tab container. */
    private static Fragment shownTab(QinQingPhoneMainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_container && !fragment.isHidden()) {
                // A second unhidden fragment in the container fails here; if there is none, null
                // is returned.
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void theFiveTabsSwitch() {
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        Fragment contacts = shownTab(main);
        assertEquals(ContactsTabFragment.class, contacts.getClass());
        // Walking backwards starts at the mine tab and ends on contacts, the tab shown after
        // login, so the last step returns to a fragment created earlier.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            idle();
            assertEquals(FRAGMENTS[i], shownTab(main).getClass());
            assertEquals(true, shownTab(main).getView().isShown());
        }
        assertSame(contacts, shownTab(main));

        // a bar without the layout's label mode shifts its items until the tool turns that off
        BottomNavigationView bar = new BottomNavigationView(main);
        bar.inflateMenu(R.menu.menu_main_tab);
        Utils.disableShiftMode(bar);
        // All five labels must appear as visible texts; the count would be lower if any item hid
        // its label.
        assertEquals(TABS.length, visibleTexts(bar).size());
    }
}
