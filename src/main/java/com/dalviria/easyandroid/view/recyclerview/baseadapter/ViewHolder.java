package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the list adapters: finds child views once and caches them by id, with setters
 * for the common row jobs.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id. Only views that were found are stored, so a missing id is searched for
     * again on each call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Child view by id, cached after the first lookup; null when the row has no such view.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // Unchecked: a wrong target type fails with ClassCastException where the caller assigns
        // it.
        return (V) view;
    }

    /**
     * Replaces the text; spans in the text are kept.
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        // This setter and the ones below need the id to exist in the row; a missing view fails
        // with NullPointerException.
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * Adds text after what the view already shows; spans in the text are kept.
     */
    public ViewHolder appendText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        // null appends nothing.
        if (text != null) {
            textView.append(text);
        }
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    /**
     * true shows the view, false removes it from the layout (GONE).
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder setAlpha(int viewId, float alpha) {
        getView(viewId).setAlpha(alpha);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView imageView = getView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
