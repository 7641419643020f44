/*
 * Reads and writes widget values in an Activity by view id, choosing the conversion by the
 * widget's type. EditText holds text, CheckBox maps to 1 or 0, SeekBar to its progress, and
 * RadioGroup to the checked button id. A Spinner maps positions through an int[] or String[] tag,
 * and an ImageView delegates to an ImageCheckObject tag. A missing view makes setters return false
 * or do nothing and makes getValue return null. setBoolValue is routed through setIntValue, so
 * booleans use the same 1/0 convention.
 */
package app.devicelist;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.entity.ImageCheckObject;

public class ViewHelper
{
    public void setViewEnabled(Activity activity, int viewId, boolean enabled)
    {
        View view = activity.findViewById(viewId);

        if (view == null) return;
        view.setEnabled(enabled);
    }

    public boolean isViewVisible(Activity activity, int viewId)
    {
        View view = activity.findViewById(viewId);

        if (view == null) return false;
        return view.getVisibility() == View.VISIBLE;
    }

    public void setViewVisible(Activity activity, int viewId, boolean visible)
    {
        View view = activity.findViewById(viewId);

        if (view == null) return;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true whenever the view exists, even when its type is unhandled or the value matches
     * no spinner entry.
     */
    public boolean setIntValue(Activity activity, int id, int value)
    {
        View view = activity.findViewById(id);
        if (view == null)
            return false;

        if (view instanceof EditText)
        {
            EditText edt = (EditText)view;
            edt.setText(String.valueOf(value));
        }
        else if (view instanceof CheckBox)
        {
            CheckBox chk = (CheckBox)view;
            // Only exactly 1 checks the box; 0, 2 or -1 all leave it unchecked.
            chk.setChecked(value == 1);
        }
        else if (view instanceof SeekBar)
        {
            SeekBar sb = (SeekBar)view;
            sb.setProgress(value);
        }
        else if (view instanceof RadioGroup)
        {
            RadioGroup radioGroup = (RadioGroup)view;
            // The value is taken as a radio button id, not an index; check(-1) clears the
            // selection.
            radioGroup.check(value);
        }
        else if (view instanceof Spinner)
        {
            Spinner spinner = (Spinner)view;
            Object tag = view.getTag();
            // With a tag of {10, 20, 30}, value 20 selects position 1; a value not in the array
            // leaves the current selection unchanged.
            if (tag != null && tag instanceof int[])
            {
                int[] ids = (int[])tag;
                for (int i = 0; i < ids.length; i++)
                {
                    if (value == ids[i])
                    {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }
        }
        else if (view instanceof ImageView)
        {
            Object tag = view.getTag();
            if (tag instanceof ImageCheckObject)
            {
                ImageCheckObject imageCheckObject = (ImageCheckObject) tag;
                imageCheckObject.SetValue((ImageView) view, value);
            }
        }

        return true;
    }

    public boolean setBoolValue(Activity activity, int id, boolean value)
    {
        return setIntValue(activity, id, value ? 1 : 0);
    }

    public boolean setStringValue(Activity activity, int id, String value)
    {
        View view = activity.findViewById(id);
        if (view == null)
            return false;

        // EditText and Button both extend TextView, so the first test alone covers all three.
        if (view instanceof TextView || view instanceof EditText || view instanceof Button)
        {
            ((TextView)view).setText(value);
        }
        else if (view instanceof Spinner)
        {
            Spinner spinner = (Spinner) view;
            Object tag = view.getTag();
            if (tag != null && tag instanceof String[])
            {
                String[] values = (String[])tag;
                for (int i = 0; i < values.length; i++)
                {
                    // Value must be non-null here because equals is called on it; with tag
                    // {"a","b"} and value "b", position 1 is selected.
                    if (value.equals(values[i]))
                    {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }
        }
        else
        {
            // Any other view type is reported on standard error and the method returns false.
            System.err.println("SetIntValue:" + id);
            return false;
        }

        return true;
    }

    /**
     * Returns a String for EditText, a Boolean for CheckBox, an Integer for SeekBar, RadioGroup or
     * an int[] spinner, a String for a String[] spinner, whatever ImageCheckObject.GetValue gives,
     * or null.
     */
    public Object getValue(Activity activity, int id)
    {
        View view = activity.findViewById(id);

        if (view == null) return null;

        if (view instanceof EditText)
        {
            EditText edt = (EditText) view;
            return edt.getText().toString();
        }
        else if (view instanceof CheckBox)
        {
            CheckBox chk = (CheckBox) view;
            return chk.isChecked();
        }
        else if (view instanceof SeekBar)
        {
            SeekBar sb = (SeekBar) view;
            return sb.getProgress();
        }
        else if (view instanceof Spinner)
        {
            Spinner spinner = (Spinner) view;
            Object tag = view.getTag();

            if (tag != null)
            {
                if (tag instanceof int[])
                {
                    int[] ids = (int[]) tag;
                    int index = spinner.getSelectedItemPosition();
                    // getSelectedItemPosition is -1 when nothing is selected, and that index, like
                    // one past the tag array's end, yields null.
                    if (ids != null && ids.length > index && index >= 0)
                        return ids[index];
                }
                else if (tag instanceof String[])
                {
                    String[] values = (String[]) tag;
                    int index = spinner.getSelectedItemPosition();
                    if (values != null && values.length > index && index >= 0)
                        return values[index];
                }
            }
        }
        else if (view instanceof RadioGroup)
        {
            RadioGroup radioGroup = (RadioGroup) view;
            // getCheckedRadioButtonId returns -1 when no button is checked.
            return radioGroup.getCheckedRadioButtonId();
        }
        else
        {
            // An ImageView without an ImageCheckObject tag returns null silently; only other
            // unhandled types are logged.
            if (view instanceof ImageView)
            {
                Object tag = view.getTag();
                if (tag instanceof ImageCheckObject)
                {
                    ImageCheckObject ico = (ImageCheckObject) tag;
                    return ico.GetValue();
                }
            }
            else
            {
                System.err.println("GetIntValue:" + id);
            }
        }
        return null;
    }
}
