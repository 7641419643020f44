package app.devconfig;

/**
 * The presenter side of a settings screen.
 */
public interface BaseView {
    void release();
}
