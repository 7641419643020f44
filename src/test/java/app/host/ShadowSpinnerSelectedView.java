package app.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric tells a spinner's listener of a new selection at once and without the selected row
 * view; a device hands the listener the row. Here the row is the spinner's own child or, before
 * the spinner has laid one out, the adapter's view for the position.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelectedView extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, spinner).setSelection(position);
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        SpinnerAdapter adapter = spinner.getAdapter();
        if (listener != null && adapter != null && position >= 0 && position < adapter.getCount()) {
            View view = spinner.getSelectedView();
            listener.onItemSelected(spinner, view != null ? view : adapter.getView(position, null, spinner), position, adapter.getItemId(position));
        }
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
