/*
 * Binds the title bar and four list items of TimingSleepActivity from a view root by id, and
 * unbind clears them again. findRequiredViewAsType throws, naming the field, if a view is missing
 * or of the wrong type.
 */
package com.sydevia.devset.timingsleep.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

public class TimingSleepActivity_ViewBinding implements Unbinder {
  private TimingSleepActivity target;

  public TimingSleepActivity_ViewBinding(TimingSleepActivity target, View source) {
    this.target = target;

    target.mXTitleBar = Utils.findRequiredViewAsType(source, R.id.timing_sleep_title, "field 'mXTitleBar'", XTitleBar.class);
    target.mListOpenTimingSleep = Utils.findRequiredViewAsType(source, R.id.Open_Timing_Sleep, "field 'mListOpenTimingSleep'", ListSelectItem.class);
    target.mListStartTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mListStartTime'", ListSelectItem.class);
    target.mListEndTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'mListEndTime'", ListSelectItem.class);
    target.mListRepeat = Utils.findRequiredViewAsType(source, R.id.timing_sleep_repeat, "field 'mListRepeat'", ListSelectItem.class);
  }

  @Override
  public void unbind() {
    TimingSleepActivity target = this.target;
    // A second unbind fails here, because target is cleared before the fields are reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXTitleBar = null;
    target.mListOpenTimingSleep = null;
    target.mListStartTime = null;
    target.mListEndTime = null;
    target.mListRepeat = null;
  }
}
