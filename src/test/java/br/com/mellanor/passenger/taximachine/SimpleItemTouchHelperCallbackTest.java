/*
 * Checks SimpleItemTouchHelperCallback against a RecyclerView inside a Robolectric activity. setUp
 * must run first: it builds a three-row list, wires the callback to an adapter that swaps and
 * removes rows, records each touch state the callback reports, and attaches an ItemTouchHelper.
 * Touch events are sent straight to the list, each followed by idling the main looper, so the drag
 * test can check both the new order and the pressed and released reports.
 */
package br.com.mellanor.passenger.taximachine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleItemTouchHelperCallbackTest {

    /** A list that reorders and removes its rows as the callback asks. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        /**
         * Rows A, B and C; the tests check this list after each gesture.
         */
        final List<String> items = new ArrayList<>(Arrays.asList("A", "B", "C"));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Each move the callback reports is one swap of neighbouring positions, announced to
            // the list.
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
            // Removal follows a swipe, as in switchesTurnGesturesOff.
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    private final List<Integer> touches = new ArrayList<>();
    private Rows rows;
    private RecyclerView list;
    private ItemTouchHelper helper;
    private SimpleItemTouchHelperCallback callback;

    private void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        rows = new Rows();
        list.setAdapter(rows);
        // A 400 by 600 area holds all three 100-pixel rows.
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 600));
        callback = new SimpleItemTouchHelperCallback(rows);
        // Every touch state the callback reports is appended to the touches list.
        callback.setOnTouchCallback(touches::add);
        helper = new ItemTouchHelper(callback);
        // attaching reads the hand-kept androidx.recyclerview.R dimens from the packaged resources
        helper.attachToRecyclerView(list);
        ShadowLooper.idleMainLooper();
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event is at x 50, inside each full-width row.
        MotionEvent e = MotionEvent.obtain(now, now, action, 50, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dragMovesTheRowAndReportsPressAndRelease() {
        setUp();
        touch(MotionEvent.ACTION_DOWN, 50);
        // The drag starts on row A after the down at y 50, which lies inside its band of 0 to 100.
        helper.startDrag(list.findViewHolderForAdapterPosition(0));
        // Moving to 120 and then 190 carries A 140 pixels down past the middle of B, whose band is
        // 100 to 200, so A and B swap once, giving B, A, C.
        touch(MotionEvent.ACTION_MOVE, 120);
        touch(MotionEvent.ACTION_MOVE, 190);
        touch(MotionEvent.ACTION_UP, 190);

        assertEquals(Arrays.asList("B", "A", "C"), rows.items);
        assertEquals(Arrays.asList(SimpleItemTouchHelperCallback.OnTouchCallback.ACTION_PRESSED,
                SimpleItemTouchHelperCallback.OnTouchCallback.ACTION_RELEASED), touches);
    }

    @Test
    public void switchesTurnGesturesOff() {
        setUp();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        callback.setAllowDrag(false);
        callback.setAllowSwipe(false);
        // With drag and swipe both off the callback returns no movement flags at all.
        assertEquals(0, callback.getMovementFlags(list, first));

        callback.setAllowSwipe(true);
        // Calling onSwiped directly with swipe back on removes the row at position 0.
        callback.onSwiped(first, ItemTouchHelper.START);
        assertEquals(Arrays.asList("B", "C"), rows.items);
    }
}
