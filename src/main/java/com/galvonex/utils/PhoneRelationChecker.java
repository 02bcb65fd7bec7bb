/*
 * Reads the phone number from a recognised business card, asks the server about the current
 * relationship, and hands the resulting PersonInfo, or null, to the callback. matchContacts sorts
 * the card's items, converts them to LoginContact entries, keeps those of type "P", picks a mobile
 * number and passes it to checkRelationship, which sends the request. Each path ends in a callback
 * call: null for no card or no number, the server result on success, and matchedPerson on failure.
 */
package com.galvonex.utils;

import android.content.Context;

import com.intsig.sdk.ContactInfo;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.account.login.LoginContact;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CheckRelationshipByPhoneRequest;
import com.galvonex.ui.model.ContactItemComparator;

import hb.ColorStateUtils;
import hb.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 识别名片的手机号码，获得当前的关系状态
 *
 */

public class PhoneRelationChecker {
    private Context context;
    private RelationCallback callback;

    /**
     * Rebuilt on every matchContacts call; it holds only type "P" entries.
     */
    List<LoginContact> contacts;
    /**
     * Handed to the callback when the relationship request fails.
     */
    private PersonInfo matchedPerson;

    public PhoneRelationChecker(Context context, RelationCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    public void matchContacts(ContactInfo contactInfo) {
        if (contactInfo == null) {
            callback.onResult(null);
            return;
        }
        String phone = "";
        try {
            // Sorting and conversion run inside the try, so any exception, such as a null item
            // list, leaves phone empty and the callback receives null.
            ArrayList items = contactInfo.getItems();
            Collections.sort(items, new ContactItemComparator());
            List<LoginContact> loginContacts = LoginContact.dealwith(items);

            contacts = new ArrayList<>();
            filterByType(loginContacts, contacts, "P");

            phone = pickPhone();
        } catch (Exception e) {
            // 解析失败时按空号码处理
        }
        checkRelationship(phone);
    }

    public void checkRelationship(String phone) {
        // A blank number never reaches the network; the callback receives null synchronously.
        if (StringUtils.isBlank(phone)) {
            callback.onResult(null);
        } else {
            CheckRelationshipByPhoneRequest relationshipByPhoneRequest = new CheckRelationshipByPhoneRequest(new Response.Listener<PersonInfo>() {
                @Override
                protected void onSuccess(PersonInfo result) {
                    callback.onResult(result);
                }

                @Override
                protected void onFail(NetworkException exception) {
                    callback.onResult(matchedPerson);
                }
            });
            relationshipByPhoneRequest.setPhone(phone);
            NetManager.getInstance().sendRequest(relationshipByPhoneRequest);
        }
    }

    /**
     * Returns the first "P" entry named MOBILE. Only when that value is empty does the second loop
     * run, returning the first MOBILE entry whose value passes isPhoneNumber; otherwise it returns
     * an empty string.
     */
    private String pickPhone() {
        String phone = "";
        for (LoginContact contact : contacts) {
            if (contact.type.equals("P") && contact.name.equals(LoginContact.LoginFieldKeys.MOBILE)) {
                phone = contact.value;
                break;
            }
        }
        if (StringUtils.isEmpty(phone)) {
            for (LoginContact contact : contacts) {
                if (contact.type.equals("P") &&
                        contact.name.equals(LoginContact.LoginFieldKeys.MOBILE) &&
                        ColorStateUtils.isPhoneNumber(contact.value)) {
                    phone = contact.value;
                    return phone;
                }
            }
        }
        return phone;
    }

    /**
     * Appends into the given list instead of returning a new one; the contacts parameter shadows
     * the field.
     */
    private void filterByType(List<LoginContact> loginContacts, List<LoginContact> contacts, String type) {
        for (LoginContact contact : loginContacts) {
            if (contact.type.equals(type)) {
                contacts.add(contact);
            }
        }
    }

    public interface RelationCallback {
        void onResult(PersonInfo info);
    }
}
