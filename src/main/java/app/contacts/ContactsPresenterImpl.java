/*
 * Connects the contacts screen to ContactsModel. loadContacts fetches the device user list and
 * shows it, using an empty list in place of null. saveContact may wake the device first, then sets
 * the chosen contact as master, then links or unlinks the device for push. Each step starts from
 * the previous step's success callback, and the view is released only after the last step. A
 * failure at any save step goes to ResultCallback, which hides loading and then either shows the
 * error or, for one error code, disables push.
 */
package app.contacts;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.sydevia.service.AlarmPushService;

import app.device.AppDataManager;
import app.devconfig.ConfigCallback;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class ContactsPresenterImpl implements ContactsPresenter {
    public ContactsView view;
    public ContactsModel model;
    public Context context;

    public ContactsPresenterImpl(Context context, ContactsView view) {
        this.context = context;
        this.view = view;
        model = new ContactsModel();
    }

    @Override
    public boolean isSupported(String devId) {
        return ContactsModel.isSupported(devId);
    }

    @Override
    public void loadContacts(final String devId) {
        view.showLoading(true, null);
        model.getDeviceUsers(devId, new ConfigCallback<List<Contact>>() {
            @Override
            public void onSuccess(List<Contact> contacts) {
                view.showContacts(contacts != null ? contacts : new ArrayList<Contact>());
                view.hideLoading();
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String desc) {
                view.hideLoading();
                view.showError(msg, ex, desc);
            }
        });
    }

    @Override
    public void saveContact(final String userId, final Contact contact) {
        view.showLoading(true, FunSDK.TS("Saving"));
        // The device is woken first only for known device types that are not wake types;
        // the save then runs from the wake callback.
        if (SettingsStore.isKnownEvent(AppDataManager.getInstance().getDevType(userId))
                && !SettingsStore.isWakeEvent(AppDataManager.getInstance().getDevType(userId))) {
            model.checkDeviceWake(userId, new ConfigCallback<Object>() {
                @Override
                public void onSuccess(Object obj) {
                    doSaveContact(userId, contact);
                }

                @Override
                public void onFailure(Message msg, MsgContent ex, String desc) {
                    view.hideLoading();
                    view.showError(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            doSaveContact(userId, contact);
        }
    }

    public final void doSaveContact(final String userId, final Contact contact) {
        // The link or unlink step starts only after the master account is set successfully. Any
        // failure stops the chain without releasing the view.
        model.setDeviceMaster(userId, contact, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (model.isSupported(userId)) {
                    model.linkDevice(context, userId, new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The push flag is set to true only after the link succeeds, which
                            // mirrors unlinkDevice clearing it.
                            model.setPushEnabled(context, userId, true);
                            view.hideLoading();
                            view.release();
                        }
                    });
                } else {
                    model.unlinkDevice(context, userId, new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            view.hideLoading();
                            view.release();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void release() {
        model.release();
    }

    /**
     * The shared failure path for every step of the save chain. Each step's anonymous subclass
     * supplies only onSuccess.
     */
    public abstract class ResultCallback implements ConfigCallback {

        @Override
        public void onFailure(Message msg, MsgContent ex, String desc) {
            view.hideLoading();
            // This error code is handed to the push service instead of being shown
            if (msg.arg1 == -221202) {
                AlarmPushService.disableGooglePush(context);
            } else {
                view.showError(msg, ex, desc);
            }
        }
    }

}
