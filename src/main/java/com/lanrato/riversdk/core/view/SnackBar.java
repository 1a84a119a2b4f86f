package com.lanrato.riversdk.core.view;

/**
 * The top message bar ({@link TopToast} shows it); its shows are not tracked as UI shows.
 */
public class SnackBar {

    /**
     * Told once the bar has slid out.
     */
    public interface SnackBarListener {
        void onHide();
    }
}
