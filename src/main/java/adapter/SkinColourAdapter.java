/*
 * Skin colour picker built on ThemeAdapter: setData turns the colour resource ids into the labels
 * "1" to "n", and getView paints each checked row with its colour. Selection and click handling
 * come from the parent, with setSelectedIndex and setOnSkinSelectedListener passing through to it.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 肤色列表：表盘列表的一种，每行以该肤色为底、以序号为名，选中的一行打勾，点击一行通知选中序号
 */
public class SkinColourAdapter extends ThemeAdapter {

    public interface OnSkinSelectedListener {
        void onSkinSelected(int colourIndex);
    }

    private List<Integer> colours = new ArrayList<Integer>();

    public SkinColourAdapter(Context context) {
        super(context);
    }

    public void setOnSkinSelectedListener(final OnSkinSelectedListener listener) {
        // Wraps the listener as the parent's single OnItemSelectListener, replacing any set
        // before; the row position is passed on as the colour index.
        setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                listener.onSkinSelected(position);
            }
        });
    }

    public void setSelectedIndex(int index) {
        setSelectedPosition(index);
    }

    public void setData(List<Integer> colorResIds) {
        colours = colorResIds;
        List<String> numbers = new ArrayList<String>();
        // Labels start at 1, e.g. three colours give "1", "2", "3"; colours keeps the caller's
        // list itself, not a copy.
        for (int i = 1; i <= colours.size(); i++) {
            numbers.add(String.valueOf(i));
        }
        setThemes(numbers);
    }

    @Override
    public Object getItem(int position) {
        // Returns the colour resource id, not the label.
        return colours.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setBackgroundResource(colours.get(position));
        // Rows 0 to 2 get 0xFF212121 text and all later rows opaque white.
        row.setTextColor(position < 3 ? 0xFF212121 : 0xFFFFFFFF);
        return row;
    }
}
