/*
 * Checks the main screen's monitoring tab: a list of TVs loaded from the backend, adding a TV by
 * scanning it and typing its authorization code, tapping a row to start a monitoring conference,
 * and keeping the list right when the tab's view is recreated. The scanner's result and the online
 * users are passed through system properties, which the tests set and clearSettings clears after
 * each test. openMonitoringTab must run first in each test, since it fills mMain and mList for
 * scan and texts.
 */
package com.zenrimex.juscalling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.justalk.cloud.lemon.MtcServer;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.zenrimex.juscalling.AppTestBase;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.QinQingApplication;
import com.zenrimex.juscalling.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The monitored TVs come from the backend; a scanned TV joins with its code; a tap monitors. */
public class MonitoringTest extends AppTestBase {
    /**
     * Filled by openMonitoringTab.
     */
    private QinQingPhoneMainActivity mMain;
    /**
     * The tab's list. It is looked up again whenever the tab's view is recreated, since the old
     * list belongs to the dropped view.
     */
    private RecyclerView mList;

    @After
    public void clearSettings() {
        // Cleared after every test so a value set by one test does not reach the next.
        System.clearProperty(CaptureActivity.PROPERTY_RESULT);
        System.clearProperty(MtcServer.ONLINE_USERS_PROPERTY);
    }

    @Test
    public void scannedTvWithItsCodeJoinsTheListAndATapMonitorsIt() {
        openMonitoringTab();
        // One TV row, shown as its name and number, followed by the add row.
        assertEquals(Arrays.asList("爷爷", "20000000001", mMain.getString(R.string.add_monitoring)), texts());

        // A correct code grants the scanned TV, and the list must then grow to three rows with the
        // new TV above the add row.
        enterCode(scan("20000000002"), "2222");
        waitUntil(() -> mMain.getString(R.string.set_authorization_success).equals(latestToast()));
        waitUntil(() -> mList.getChildCount() == 3);
        assertEquals(Arrays.asList("爷爷", "20000000001", "奶奶", "20000000002",
                mMain.getString(R.string.add_monitoring)), texts());

        // With only this TV reported online, the tap must start a conference whose user list holds
        // just it.
        System.setProperty(MtcServer.ONLINE_USERS_PROPERTY, "tv_20000000002");
        // Index 1 is the TV added above; index 0 is the first one.
        mList.getChildAt(1).performClick();
        // The tap marks the account query as a monitoring one.
        assertEquals(QinQingApplication.ACCOUNT_QUERY_TYPE_MONITORING, QinQingApplication.sAccountQueryType);
        assertEquals(Collections.singletonList("tv_20000000002"),
                startedIntent(ConferenceActivity.class).getStringArrayListExtra("userList"));
        // Leaves the media channel and idles so the shared JCManager carries no channel into later
        // tests.
        JCManager.getInstance().mediaChannel.leave();
        idle();
    }

    @Test
    public void wrongEmptyAndUnreadableCodesGiveTheirMessages() {
        openMonitoringTab();
        // Row count before the failed attempts, compared at the end to show none of them added a
        // TV.
        int rows = mList.getChildCount();
        // The backend refuses a wrong code, and its message is awaited.
        enterCode(scan("20000000002"), "1234");
        waitUntil(() -> "授权码错误".equals(latestToast()));

        enterCode(scan("20000000002"), "");
        String empty = latestToast();
        assertEquals("密码不能为空!", empty);
        // The main looper runs for half a second of wall time, so any answer to a posted request
        // would have shown its toast before the count is compared.
        int toasts = ShadowToast.shownToastCount();
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
        }
        // an empty code is not posted: the backend's refusal would have shown as another message
        assertEquals(toasts, ShadowToast.shownToastCount());

        // An empty scan result opens no dialog, only a message, and leaves the list as it was.
        assertNull(scan(""));
        assertEquals("解析二维码失败", latestToast());
        assertEquals(rows, mList.getChildCount());
    }

    @Test
    public void aRecreatedViewGetsTheListAndAnAnswerWithoutAViewIsDropped() {
        openMonitoringTab();
        FragmentManager fragments = mMain.getSupportFragmentManager();
        // "tab3" is the monitoring tab's fragment tag.
        Fragment tab = fragments.findFragmentByTag("tab3");
        // Detaching and reattaching destroys and recreates the tab's view, and the new view
        // fetches the list anew.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        // the new view's fetch is answered while the view is gone again
        fragments.beginTransaction().detach(tab).commitNow();
        settle();
        // The answer that came during settle() found no view; after this reattach the list must
        // still be complete.
        fragments.beginTransaction().attach(tab).commitNow();
        settle();
        // The recreated view holds a new list, so mList is looked up again.
        mList = tab.getView().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("爷爷", "20000000001", mMain.getString(R.string.add_monitoring)), texts());

        // Removing the fragment must take it off the EventBus, or later events would still reach
        // it.
        fragments.beginTransaction().remove(tab).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(tab));
    }

    /**
     * Logs in, waits until the main screen's list has three rows, then switches to the monitoring
     * tab and waits for at least a TV row and the add row.
     */
    private void openMonitoringTab() {
        mMain = logIn(PHONE, PASSWORD);
        waitUntil(() -> ((RecyclerView) mMain.findViewById(R.id.recycler_view)).getChildCount() == 3);
        ((BottomNavigationView) mMain.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_monitoring);
        View tab = mMain.getSupportFragmentManager().findFragmentByTag("tab3").getView();
        mList = tab.findViewById(R.id.recycler_view);
        waitUntil(() -> mList.getChildCount() >= 2);
    }

    /** Taps the last row, lets the scanner stand-in read the code and returns the dialog it leads to. */
    private AlertDialog scan(String code) {
        System.setProperty(CaptureActivity.PROPERTY_RESULT, code);
        // Reset so getLatestDialog below returns this scan's dialog or null, never an older one.
        ShadowDialog.reset();
        mList.getChildAt(mList.getChildCount() - 1).findViewById(R.id.add_monitoring).performClick();
        // returnResult hands the scanner's result back to the main screen, which then opens the
        // code dialog.
        returnResult(mMain, startedActivity(CaptureActivity.class));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enterCode(AlertDialog dialog, String code) {
        // The first EditText anywhere in the dialog's view tree receives the code.
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search of a view tree for its first EditText; returns null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> texts() {
        // Runs pending main-looper work so rows from posted list updates are drawn before their
        // texts are read.
        idle();
        return visibleTexts(mList);
    }
}
