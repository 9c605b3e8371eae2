package tiny.lib.misc.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

/**
 * Holds the views of one list row; kept as the row's tag so a recycled row reuses it.
 * root and rootView are the same row view.
 */
public class ViewHolder {

    public final View root;
    public final View rootView;

    public ViewHolder(View view) {
        root = view;
        rootView = view;
    }

    protected View findView(int id) {
        return root.findViewById(id);
    }

    /**
     * The holder of convert when it has one of this class; else a new row inflated from layoutRes
     * into parent (not attached) with a new holder built through cls's (View) constructor.
     */
    public static ViewHolder obtain(Class cls, View convert, LayoutInflater inflater, ViewGroup parent, int layoutRes) {
        if (convert != null && cls.isInstance(convert.getTag())) {
            return (ViewHolder) convert.getTag();
        }
        View view = inflater.inflate(layoutRes, parent, false);
        try {
            Constructor ctor = cls.getDeclaredConstructor(View.class);
            ctor.setAccessible(true);
            ViewHolder holder = (ViewHolder) ctor.newInstance(view);
            view.setTag(holder);
            return holder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static ViewHolder inflateHolder(Class cls, View convert, Context context, ViewGroup parent, int layoutRes) {
        return obtain(cls, convert, LayoutInflater.from(context), parent, layoutRes);
    }
}
