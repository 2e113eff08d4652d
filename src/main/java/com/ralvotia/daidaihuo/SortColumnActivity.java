/*
 * Lets the user rearrange two string lists taken from the launching intent: the first is shown in
 * a draggable four-column grid, the second in a plain four-column grid. Both adapters wrap the
 * same list objects the activity holds, so a tap that moves an entry mutates those shared lists
 * and then refreshes both grids. The finish button ends in finish, which posts copies of both
 * lists over EventBus before closing.
 */
package com.ralvotia.daidaihuo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.daidaihuo.tabrecyclerview.EventAllColumn;
import com.ralvotia.daidaihuo.tabrecyclerview.EventNewColumn;
import com.ralvotia.daidaihuo.tabrecyclerview.OnItemMoveListener;
import com.ralvotia.daidaihuo.tabrecyclerview.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * Reorders the columns (extras "old_columns": the tabs, "new_columns": the others). A long press
 * drags a tab to a new place, a tap moves a column between the two lists. On leaving, the two
 * lists are posted as EventAllColumn and EventNewColumn.
 */
public class SortColumnActivity extends AppCompatActivity {
    /**
     * Same list objects the adapters read; moveColumn and drag swaps change them in place, and
     * finish copies them.
     */
    private ArrayList<String> oldColumns;
    private ArrayList<String> newColumns;
    /**
     * Kept as fields so moveColumn can refresh both grids after moving an item between the lists.
     */
    private ColumnAdapter oldAdapter;
    private ColumnAdapter newAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_column);
        oldColumns = getIntent().getStringArrayListExtra("old_columns");
        newColumns = getIntent().getStringArrayListExtra("new_columns");
        // A missing extra gives an empty list, so the adapters and finish never see null.
        if (oldColumns == null) oldColumns = new ArrayList<>();
        if (newColumns == null) newColumns = new ArrayList<>();

        RecyclerView oldList = (RecyclerView) findViewById(R.id.old_columns);
        RecyclerView newList = (RecyclerView) findViewById(R.id.new_columns);
        oldList.setLayoutManager(new GridLayoutManager(this, 4));
        newList.setLayoutManager(new GridLayoutManager(this, 4));
        oldAdapter = new ColumnAdapter(oldColumns, true);
        newAdapter = new ColumnAdapter(newColumns, false);
        oldList.setAdapter(oldAdapter);
        newList.setAdapter(newAdapter);
        // Only the first grid gets a touch helper, and its callback is given oldAdapter, whose
        // onItemMove reorders oldColumns; the second grid cannot be dragged.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(oldAdapter)).attachToRecyclerView(oldList);

        ((Button) findViewById(R.id.finish_sort)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Posting copies gives subscribers snapshots that later edits to these lists cannot
        // change.
        EventBus.getDefault().post(new EventAllColumn(new ArrayList<>(oldColumns)));
        EventBus.getDefault().post(new EventNewColumn(new ArrayList<>(newColumns)));
        super.finish();
    }

    /**
     * Moves the item at position to the end of the other list. Example: old [A,B], new [C];
     * tapping B (position 1, fromOld true) gives old [A], new [C,B]. With only [A] left in old, a
     * tap on A returns early, while a tap in the new list always moves its item across.
     */
    private void moveColumn(int position, boolean fromOld) {
        ArrayList<String> from = fromOld ? oldColumns : newColumns;
        ArrayList<String> to = fromOld ? newColumns : oldColumns;
        // 至少保留一个栏目
        if (fromOld && from.size() <= 1) return;
        // remove returns the taken item, so it is appended to the target in one step; both
        // adapters are refreshed because both lists changed size.
        to.add(from.remove(position));
        oldAdapter.notifyDataSetChanged();
        newAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over one of the two shared lists; isOld picks the grey background and the tap
     * direction, and items of the other list get a "+ " prefix.
     */
    private class ColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
        private final ArrayList<String> columns;
        private final boolean isOld;

        ColumnAdapter(ArrayList<String> columns, boolean isOld) {
            this.columns = columns;
            this.isOld = isOld;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // 8 dp in pixels: padding is 8 dp and each margin half of it, e.g. at density 2.0 pad
            // is 16 px and every margin 8 px.
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            text.setLayoutParams(params);
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad, pad, pad, pad);
            text.setBackgroundColor(isOld ? 0xFFF2F2F2 : 0xFFFFFFFF);
            // An anonymous subclass, since ViewHolder is abstract and nothing beyond itemView is
            // needed.
            return new RecyclerView.ViewHolder(text) {};
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(isOld ? columns.get(position) : "+ " + columns.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at tap time rather than the bind-time one, which moves
                    // and swaps may have made stale; NO_POSITION means the item is being removed,
                    // so the tap is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) moveColumn(pos, isOld);
                }
            });
        }

        @Override
        public int getItemCount() {
            return columns.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Changing the list first and then notifying keeps the shown order and oldColumns in
            // step, and oldColumns is what finish posts.
            Collections.swap(columns, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }
}
