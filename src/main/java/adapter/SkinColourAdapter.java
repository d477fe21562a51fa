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
 * 肤色列表：每行以该肤色为底，选中的一行打勾，点击一行通知选中序号
 */
public class SkinColourAdapter extends BaseAdapter {

    public interface OnSkinSelectedListener {
        void onSkinSelected(int colourIndex);
    }

    private final Context context;
    private List<Integer> colours = new ArrayList<Integer>();
    private int selectedIndex;
    private OnSkinSelectedListener listener;

    public SkinColourAdapter(Context context) {
        this.context = context;
    }

    public void setOnSkinSelectedListener(OnSkinSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setData(List<Integer> colorResIds) {
        colours = colorResIds;
    }

    @Override
    public int getCount() {
        return colours.size();
    }

    @Override
    public Object getItem(int position) {
        return colours.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(String.valueOf(position + 1));
        row.setBackgroundResource(colours.get(position));
        row.setChecked(position == selectedIndex);
        row.setTextColor(position < 3 ? 0xFF212121 : 0xFFFFFFFF);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkinSelected(position);
                }
            }
        });
        return row;
    }
}
