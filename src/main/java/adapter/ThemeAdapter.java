/*
 * Single-choice list of dial names: setThemes supplies the names, setSelectedPosition marks which
 * row is drawn checked, and a tap on any row reports its position to the OnItemSelectListener if
 * one is set. The selection is only stored here; a row's check mark changes when that row is next
 * bound.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘列表：每行一个表盘名，选中的一行打勾，点击一行通知选中位置
 */
public class ThemeAdapter extends BaseAdapter {

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private List<String> themes = new ArrayList<String>();
    /**
     * Starts at 0, so the first row shows checked until a selection is set.
     */
    private int selectedPosition;
    private OnItemSelectListener listener;

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setThemes(List<String> themes) {
        // Keeps the caller's list itself, not a copy.
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The platform single-choice row layout is a CheckedTextView, so the cast holds for new
        // and recycled rows.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(themes.get(position));
        row.setChecked(position == selectedPosition);
        // Rebound on each call so a recycled row reports its new position; with no listener set, a
        // tap does nothing.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        return row;
    }
}
