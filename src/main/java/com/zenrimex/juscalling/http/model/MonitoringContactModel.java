/*
 * Reads the tvPhone field of each object in a JSON array into a list of Contact holders. A missing
 * tvPhone becomes an empty string. An element that is not an object throws, is logged and is left
 * out, so the list can be shorter than the array.
 */
package com.zenrimex.juscalling.http.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringContactModel {

    private List<Contact> contactList;


    public MonitoringContactModel(JSONArray jsonArray) {
        contactList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Contact contact = new Contact();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                contact.tvPhone = jsonObject.optString("tvPhone");
                contactList.add(contact);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public static class Contact {
        public String tvPhone;
    }
}
