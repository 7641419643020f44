package app.res;

import com.elsys.app.elsys.pro.R;

/**
 * The styleable arrays and attribute indices that the custom views read, as aapt generates them.
 */
public final class Styleable {
    public static final int[] CheckBoxSelectItem = R.styleable.CheckBoxSelectItem;
    public static final int[] DisplayImageView = R.styleable.DisplayImageView;
    public static final int[] DrawGeometry = R.styleable.DrawGeometry;
    public static final int DrawGeometry_geometry_type = R.styleable.DrawGeometry_geometry_type;
    public static final int DrawGeometry_line_color = R.styleable.DrawGeometry_line_color;
    public static final int DrawGeometry_rotate_ico = R.styleable.DrawGeometry_rotate_ico;
    public static final int[] MarqueeView = R.styleable.MarqueeView;
    public static final int[] MultiWinLayout = R.styleable.MultiWinLayout;
    public static final int[] ProgressbarSwitch = R.styleable.ProgressbarSwitch;
    public static final int[] SearchView = R.styleable.SearchView;
    public static final int[] TtCalendar = R.styleable.TtCalendar;
}
