/*
 * Creates a group through the test engine, then fetches it. It checks each callback's operation
 * id, success flag and group name, and the member list, which also holds the creator.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A group created with a member is fetched back with its name and members. */
public class JCGroupTest extends SdkTestBase {

    @Test
    public void createThenFetchWithMembers() {
        logIn("app_13800000001");
        JCGroup group = JCGroup.create(client, (JCGroupCallback) recorder);
        JCGroupMember tv = new JCGroupMember();
        tv.userId = "tv_20000000001";
        tv.displayName = "爷爷";

        // createGroup returns the operation id that onCreateGroup echoes first, before true, 0 and
        // the new item.
        int op = group.createGroup(Collections.singletonList(tv), "家人");
        idle();
        Object[] created = last("onCreateGroup");
        assertEquals(op + " true 0", created[0] + " " + created[1] + " " + created[2]);
        JCGroupItem item = (JCGroupItem) created[3];
        assertEquals("家人", item.name);

        op = group.fetchGroupInfo(item.groupId, 0);
        idle();
        Object[] fetched = last("onFetchGroupInfo");
        assertEquals(op + " true 0", fetched[0] + " " + fetched[1] + " " + fetched[2]);
        assertEquals(item.groupId + " 家人", ((JCGroupItem) fetched[3]).groupId + " "
                + ((JCGroupItem) fetched[3]).name);
        List<String> members = new ArrayList<>();
        for (Object o : (List<?>) fetched[4]) {
            JCGroupMember m = (JCGroupMember) o;
            members.add(m.userId + " " + m.displayName + " " + m.memberType + " " + m.groupId);
        }
        // Sorted so the check does not depend on the order returned; app_ sorts before tv_. The
        // creator's display name is empty, hence the two spaces after its id.
        Collections.sort(members);
        assertEquals(members.toString(), 2, members.size());
        assertEquals("tv_20000000001 爷爷 " + JCGroup.GROUP_MEMBER_TYPE_MEMBER + " " + item.groupId,
                members.get(1));
        // The creator is the owner.
        assertEquals("app_13800000001  " + JCGroup.GROUP_MEMBER_TYPE_OWNER + " " + item.groupId,
                members.get(0));
    }
}
