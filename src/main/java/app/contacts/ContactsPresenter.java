/*
 * Contract for listing a device's users and saving one of them as its master account.
 */
package app.contacts;

import app.devconfig.BaseView;

public interface ContactsPresenter extends BaseView {
    void loadContacts(String devId);

    void saveContact(String devId, Contact contact);

    boolean isSupported(String devId);
}
