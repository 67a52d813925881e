/*
 * Drives the contacts tab of QinQingPhoneMainActivity and the screens it opens: info, add or edit,
 * and delete confirmation. Child screens report back by finishing with RESULT_OK and a "type"
 * extra. returnResult hands that result to the main screen, which then starts the next screen or
 * refreshes the list. RealmManager is queried to check what was stored. The helpers match rows by
 * their shown text and string resources, not by position.
 */
package com.zenrimex.juscalling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.juscalling.AppTestBase;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.activity.Fragment.ContactsTabFragment;
import com.zenrimex.juscalling.realm.RealmManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Contacts come from the backend into the local store; add, edit and delete change the list. */
public class ContactsTest extends AppTestBase {
    @Test
    public void backendContactsAreStoredAndListedAndTheirScreensChangeTheList() {
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Login is expected to bring three contacts; waiting for exactly three rows avoids reading
        // a half-filled list.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(Arrays.asList("爷爷", "奶奶", "外婆"), names(list));
        // The stored contact for 20000000002 carries the id "2".
        assertEquals("2", RealmManager.queryContactByPhoneNumber("20000000002").getId());

        main.findViewById(R.id.add_contact).performClick();
        EditContactActivity add = startedActivity(EditContactActivity.class);
        assertEquals(add.getString(R.string.add_contacts), text(add, R.id.title_text_view));
        save(add, "外公", "20000000004");
        // After the add screen's result, the main screen lists the new contact last.
        returnResult(main, add);
        assertEquals(Arrays.asList("爷爷", "奶奶", "外婆", "外公"), names(list));

        // edit: the info screen's edit row, then the edit screen filled with the contact
        ContactInfoActivity info = openInfo(main, list, "奶奶");
        assertEquals("20000000002", text(info, R.id.phone_number_text_view));
        clickRow(info, R.string.edit_contact);
        // The info screen does not open the editor itself: it finishes with FINISH_TYPE_EDIT, and
        // the main screen starts EditContactActivity once the result arrives.
        assertEquals(ContactsTabFragment.FINISH_TYPE_EDIT, shadowOf(info).getResultIntent().getStringExtra("type"));
        returnResult(main, info);
        EditContactActivity edit = startedActivity(EditContactActivity.class);
        assertEquals("奶奶", ((EditText) edit.findViewById(R.id.name_edit_text)).getText().toString());
        save(edit, "奶奶", "20000000005");
        returnResult(main, edit);
        // Saving a new number for 奶奶 replaces the old entry: nothing remains under 20000000002,
        // and the name is found under 20000000005.
        assertNull(RealmManager.queryContactByPhoneNumber("20000000002"));
        assertEquals("奶奶", RealmManager.queryContactByPhoneNumber("20000000005").getName());

        // delete: the info screen's delete row, then the confirmation screen
        info = openInfo(main, list, "外婆");
        clickRow(info, R.string.delete_contact);
        // Delete follows the same pattern: the info screen finishes with FINISH_TYPE_DELETE_ENSURE
        // and the main screen opens the confirmation.
        assertEquals(ContactsTabFragment.FINISH_TYPE_DELETE_ENSURE, shadowOf(info).getResultIntent().getStringExtra("type"));
        returnResult(main, info);
        DeleteContactActivity delete = startedActivity(DeleteContactActivity.class);
        assertTrue(text(delete, R.id.title_text_view).contains("外婆"));
        delete.findViewById(R.id.delete).performClick();
        returnResult(main, delete);
        assertNull(RealmManager.queryContactByPhoneNumber("20000000003"));
        // 外婆 is gone, and the edited 奶奶 now lists after 外公 instead of in its first place.
        assertEquals(Arrays.asList("爷爷", "外公", "奶奶"), names(list));
    }

    @Test
    public void aRecreatedViewOrScreenKeepsTheListAndTheChosenContact() {
        // Logs in through LoginActivity and builds the main screen from a controller, so the test
        // can later pause, save and recreate it.
        pressLogIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE, PASSWORD);
        ActivityController<QinQingPhoneMainActivity> main = Robolectric.buildActivity(
                QinQingPhoneMainActivity.class, startedIntent(QinQingPhoneMainActivity.class)).setup();
        settle();
        FragmentManager fragments = main.get().getSupportFragmentManager();
        Fragment contacts = fragments.findFragmentByTag("tab0");
        // Detaching and attaching the fragment tagged "tab0" rebuilds its view; the list must come
        // back with the same three names.
        fragments.beginTransaction().detach(contacts).commitNow();
        fragments.beginTransaction().attach(contacts).commitNow();
        settle();
        RecyclerView list = contacts.getView().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("爷爷", "奶奶", "外婆"), names(list));
        // performClick returns true only when a click listener ran, so the rebuilt view's add
        // button must still be wired.
        assertTrue(contacts.getView().findViewById(R.id.add_contact).performClick());
        startedIntent(EditContactActivity.class);

        // the main screen is recreated while the info screen is open; as on a phone, the result
        // comes between the new screen's start and resume, before its reload is answered
        ContactInfoActivity info = openInfo(main.get(), list, "奶奶");
        clickRow(info, R.string.edit_contact);
        Bundle state = new Bundle();
        // The old screen's saved state is passed to the new one's create; the edit screen must
        // still open filled with 奶奶, so the chosen contact is not lost across the recreation.
        main.pause().stop().saveInstanceState(state).destroy();
        main = Robolectric.buildActivity(QinQingPhoneMainActivity.class, main.getIntent()).create(state).start();
        returnResult(main.get(), info);
        main.resume();
        EditContactActivity edit = startedActivity(EditContactActivity.class);
        assertEquals("奶奶", ((EditText) edit.findViewById(R.id.name_edit_text)).getText().toString());
        settle();
    }

    @Test
    public void anEmptyFieldGivesItsMessageAndKeepsTheScreen() {
        EditContactActivity add = Robolectric.buildActivity(EditContactActivity.class).setup().get();
        // Either empty field gives the same toast and keeps the screen open; both the empty phone
        // and the empty name are checked.
        save(add, "外公", "");
        assertEquals(add.getString(R.string.input_should_not_be_empty), latestToast());
        assertFalse(add.isFinishing());
        save(add, "", "20000000004");
        assertEquals(add.getString(R.string.input_should_not_be_empty), latestToast());
        assertFalse(add.isFinishing());
    }

    /**
     * Clicks the more icon on the row showing the name; the info screen it opens must have the
     * name as its title. Throws if no row matches.
     */
    private static ContactInfoActivity openInfo(Activity main, RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.contact_name_text_view)).getText().toString())) {
                row.findViewById(R.id.contact_more).performClick();
                ContactInfoActivity info = startedActivity(ContactInfoActivity.class);
                assertEquals(name, text(info, R.id.title_text_view));
                return info;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /**
     * Only TextView rows are matched against the string resource; the click must finish the info
     * screen with RESULT_OK. Throws if no row matches.
     */
    private static void clickRow(ContactInfoActivity info, int textId) {
        RecyclerView rows = info.findViewById(R.id.recycler_view);
        idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof TextView && info.getString(textId).equals(((TextView) row).getText().toString())) {
                row.performClick();
                assertTrue(info.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
                return;
            }
        }
        throw new AssertionError("no row " + info.getString(textId));
    }

    private static void save(EditContactActivity edit, String name, String phone) {
        ((EditText) edit.findViewById(R.id.name_edit_text)).setText(name);
        ((EditText) edit.findViewById(R.id.phone_edit_text)).setText(phone);
        edit.findViewById(R.id.save).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads names in row order after idle; only rows currently laid out as children are included.
     */
    private static List<String> names(RecyclerView list) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_name_text_view)).getText().toString());
        }
        return names;
    }
}
