/*
 * Screen contract for showing the user list and closing the screen once a save completes.
 */
package app.contacts;

import app.devconfig.BaseListView;

import java.util.List;

public interface ContactsView extends BaseListView<ContactsPresenter> {
    void showContacts(List<Contact> contacts);

    void release();
}
