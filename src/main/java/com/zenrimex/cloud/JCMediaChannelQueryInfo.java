package com.zenrimex.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of JCMediaChannel.query: the channel asked about, its number, how many clients are in it
 * and their user ids. A failed query has -1 counts and no members.
 */
public class JCMediaChannelQueryInfo {
    private String mChannelId;
    private int mNumber;
    private int mClientCount;
    private List<String> mMembers;

    JCMediaChannelQueryInfo(String channelId, int number, int clientCount, List<String> members) {
        mChannelId = channelId;
        mNumber = number;
        mClientCount = clientCount;
        // A null list becomes an empty one, so getMembers never returns null.
        mMembers = members == null ? new ArrayList<String>() : members;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public int getNumber() {
        return mNumber;
    }

    public int getClientCount() {
        return mClientCount;
    }

    /**
     * Returns the stored list itself; changes to it show in this object.
     */
    public List<String> getMembers() {
        return mMembers;
    }
}
