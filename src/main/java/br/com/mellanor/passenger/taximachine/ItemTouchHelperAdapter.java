/*
 * Callback contract for moving and dismissing list items by position.
 */
package br.com.mellanor.passenger.taximachine;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
