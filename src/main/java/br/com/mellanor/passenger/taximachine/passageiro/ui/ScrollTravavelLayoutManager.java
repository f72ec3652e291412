/*
 * A LinearLayoutManager whose scrolling a caller can switch off on each axis. Each flag starts
 * true and is ANDed with the superclass check, so setting a flag to true never allows scrolling
 * that the orientation forbids.
 */
package br.com.mellanor.passenger.taximachine.passageiro.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose scrolling can be locked on each axis.
 */
public class ScrollTravavelLayoutManager extends LinearLayoutManager {

    private boolean scrollAtivoX = true;
    private boolean scrollAtivoY = true;

    public ScrollTravavelLayoutManager(Context context) {
        super(context);
    }

    public void setScrollAtivoX(boolean scrollAtivoX) {
        this.scrollAtivoX = scrollAtivoX;
    }

    public void setScrollAtivoY(boolean scrollAtivoY) {
        this.scrollAtivoY = scrollAtivoY;
    }

    @Override
    public boolean canScrollHorizontally() {
        // RecyclerView asks these methods while handling touch and scroll events, so a changed
        // flag applies without replacing the layout manager.
        return scrollAtivoX && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollAtivoY && super.canScrollVertically();
    }
}
