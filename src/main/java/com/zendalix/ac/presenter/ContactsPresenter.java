/*
 * Shows the contacts list passed in the intent under "Key_ContactsInfo", handing it to the view in
 * onCreate.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;

import com.zendalix.ac.view.ContactsView;

public class ContactsPresenter extends BasePresenter<ContactsView> {

    public ContactsPresenter(ContactsView view, Intent intent) {
        super(view, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        getView().updateDatas(getParcelableList("Key_ContactsInfo"));
    }
}
