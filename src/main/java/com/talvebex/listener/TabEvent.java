package com.talvebex.listener;

/**
 * Jump to main tab p, sub-tab s. isP true asks MainActivity to switch the page; false selects the
 * sub-tab once the page is shown.
 */
public class TabEvent {
    public int p;
    public int s;
    public boolean isP;

    public TabEvent(int p, int s, boolean isP) {
        this.p = p;
        this.s = s;
        this.isP = isP;
    }
}
