package wheel;

import com.lukedeighton.wheelview.adapter.WheelAdapter;

import java.util.List;

/**
 * Wheel adapter over a list: one slot per item; subclasses supply each slot's drawable.
 */
public abstract class ArrayWheelAdapter<T> implements WheelAdapter {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
