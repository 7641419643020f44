/*
 * Callback for an int action; AlarmMessageAdapter passes the tapped row position.
 */
package app.ui.adapter;

public interface OnItemActionListener {
     void onItemAction(int action);
}
