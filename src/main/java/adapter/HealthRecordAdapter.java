/*
 * Base list adapter for health history: each row shows a date and a value, both turned into text
 * by the subclass's dateOf and valueOf. Subclasses in this package add their own typed records to
 * the protected records list. reset and clear both empty that list, and neither tells the view.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康历史列表（心率、血压、测量）共用的适配器：每行显示日期与数值
 */
public abstract class HealthRecordAdapter<T> extends BaseAdapter {

    private final Context context;
    /**
     * Filled by the subclasses' add methods; a row's position equals its index here.
     */
    protected final List<T> records = new ArrayList<>();

    HealthRecordAdapter(Context context) {
        this.context = context;
    }

    /** 一行的日期 */
    abstract String dateOf(T record);

    /** 一行的数值 */
    abstract String valueOf(T record);

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public T getItem(int position) {
        // Returns T rather than Object, so getRecord and getView need no cast.
        return records.get(position);
    }

    public T getRecord(int position) {
        return getItem(position);
    }

    public void reset() {
        records.clear();
    }

    public void clear() {
        records.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row if present, then fills date and value from the record at this
        // position.
        View view = convertView != null ? convertView : View.inflate(context, R.layout.item_health_history, null);
        ((TextView) view.findViewById(R.id.item_health_date)).setText(dateOf(getItem(position)));
        ((TextView) view.findViewById(R.id.item_health_value)).setText(valueOf(getItem(position)));
        return view;
    }
}
