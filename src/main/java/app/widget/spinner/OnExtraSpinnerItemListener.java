package app.widget.spinner;

public interface OnExtraSpinnerItemListener<T> {
    void onExtraSpinnerItemSelected(int position, String key, T value);
}
