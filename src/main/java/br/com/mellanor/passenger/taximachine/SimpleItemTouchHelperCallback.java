/*
 * Configures an ItemTouchHelper for a RecyclerView so items can be dragged up and down to reorder
 * and swiped sideways to dismiss, handing each move and dismissal to an ItemTouchHelperAdapter.
 * Three switches decide which gestures are allowed; they are read whenever ItemTouchHelper asks,
 * so a change applies to the next gesture. An optional OnTouchCallback is told when a drag starts
 * and when the item returns to idle.
 */
package br.com.mellanor.passenger.taximachine;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{

    private final ItemTouchHelperAdapter mAdapter;
    private boolean allowSwipe = true;
    private boolean allowDrag = true;
    private boolean allowLongPressDrag = true;

    private OnTouchCallback onTouchCallback;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter)
    {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        // Turning this off stops drags from starting on a long press only; drag directions still
        // come from allowDrag.
        return isAllowLongPressDrag();
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Gestures are turned off by returning 0 for their directions, which is why
        // isItemViewSwipeEnabled can always return true: with allowSwipe false there is no
        // direction to swipe in.
        final int swipeFlags = allowSwipe ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        final int dragFlags = allowDrag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        // Returning true tells ItemTouchHelper the move was done, so the adapter must move the
        // item and notify the RecyclerView itself.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        // The direction is not passed on, so a swipe to either side is treated the same way.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        if (onTouchCallback != null){
            // IDLE reports ACTION_RELEASED and DRAG reports ACTION_PRESSED; swipe states are not
            // reported.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE){
                onTouchCallback.onTouchStateChanged(OnTouchCallback.ACTION_RELEASED);
            }
            else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG){
                onTouchCallback.onTouchStateChanged(OnTouchCallback.ACTION_PRESSED);
            }
        }
    }

    public boolean isAllowSwipe()
    {
        return allowSwipe;
    }

    public void setAllowSwipe(boolean allowSwipe)
    {
        this.allowSwipe = allowSwipe;
    }

    public boolean isAllowDrag()
    {
        return allowDrag;
    }

    public void setAllowDrag(boolean allowDrag)
    {
        this.allowDrag = allowDrag;
    }

    public boolean isAllowLongPressDrag()
    {
        return allowLongPressDrag;
    }

    public void setAllowLongPressDrag(boolean allowLongPressDrag)
    {
        this.allowLongPressDrag = allowLongPressDrag;
    }

    public void setOnTouchCallback(OnTouchCallback onTouchCallback)
    {
        this.onTouchCallback = onTouchCallback;
    }

    /**
     * Drag-state listener that receives its own int codes, 1 or 2, rather than the ItemTouchHelper
     * state values.
     */
    public interface OnTouchCallback{
        int ACTION_RELEASED = 1;
        int ACTION_PRESSED = 2;
        void onTouchStateChanged(int acao);
    }
}
