/*
 * Turns a JSON array of contact objects into a list of Contact holders, reading id, username,
 * contactPhone and userPhone from each. Missing fields become 0 or an empty string through optInt
 * and optString. An element that is not an object throws inside the loop and is logged and
 * skipped, so the list can be shorter than the array.
 */
package com.zenrimex.juscalling.http.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactModel {

    private List<Contact> contactList;


    public ContactModel(JSONArray jsonArray) {
        contactList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Contact contact = new Contact();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                contact.id = jsonObject.optInt("id");
                contact.userName = jsonObject.optString("username");
                contact.contactPhone = jsonObject.optString("contactPhone");
                contact.userPhone = jsonObject.optString("userPhone");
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
        public int id;
        public String userName;
        public String contactPhone;
        public String userPhone;
    }
}
