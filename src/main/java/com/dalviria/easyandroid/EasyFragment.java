package com.dalviria.easyandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base fragment of the library, hosted by an {@link EasyActivity}.
 * <p>
 * Arguments are strings set with {@link #putArgument(String, String)}, usually defaults in the
 * constructor that the host's values then replace. Order: {@link #activity} is set on attach,
 * {@link #themeColor} in onCreate, {@link #rootView} in onViewCreated; after the subclass's
 * onViewCreated, {@link #isReady} becomes true and {@link #initData()} runs (again for each new
 * view). {@link #loadData()} runs on the first onResume while the fragment is visible to the user
 * (a ViewPager page when it becomes the current one); a host can load a page earlier with
 * setLoaded(true) and loadData().
 */
public class EasyFragment extends Fragment {

    protected EasyActivity activity;
    protected View rootView;
    /**
     * Colour of the bars, "#RRGGBB", from the argument "themeColor".
     */
    protected String themeColor;
    /**
     * True once the views have been bound (after onViewCreated); it stays true so that onDestroy
     * can still release what the views held.
     */
    protected boolean isReady;
    protected boolean dataLoaded;
    protected Bundle args;

    /**
     * Stores a string argument and returns this fragment. A null value is skipped, so a default
     * set earlier stays.
     */
    @SuppressWarnings("unchecked")
    public <T extends EasyFragment> T putArgument(String key, String value) {
        if (args == null) {
            // Reuses arguments the fragment already has, so values the host set earlier are kept.
            args = getArguments() != null ? getArguments() : new Bundle();
        }
        if (value != null) {
            args.putString(key, value);
        }
        // setArguments is called only while the bundle is not yet attached; later calls just write
        // into the attached one.
        if (getArguments() != args) {
            setArguments(args);
        }
        // Unchecked cast: a T other than this fragment's class fails with ClassCastException at
        // the call site.
        return (T) this;
    }

    public EasyActivity getEasyActivity() {
        return activity;
    }

    public boolean isLoaded() {
        return dataLoaded;
    }

    public void setLoaded(boolean loaded) {
        this.dataLoaded = loaded;
    }

    /**
     * True while the fragment is added to a host that is not finishing.
     */
    public boolean isActive() {
        return isAdded() && activity != null && !activity.isFinishing();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stays null under a host that is not an EasyActivity, so isActive then returns false.
        if (context instanceof EasyActivity) {
            activity = (EasyActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            themeColor = getArguments().getString("themeColor");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs right after the subclass's onViewCreated, so its views are bound.
        if (getView() != null) {
            isReady = true;
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // New views (back stack, pager) are filled again by the next load.
        dataLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume covers a visible fragment coming back; setUserVisibleHint covers a pager page
        // that becomes current after it resumed.
        if (!dataLoaded && isReady && getUserVisibleHint()) {
            // Set before loadData, so a reload asked for inside it is not overwritten.
            dataLoaded = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the views exist a hint does nothing; onResume loads later.
        if (isVisibleToUser && !dataLoaded && isReady && isResumed()) {
            dataLoaded = true;
            loadData();
        }
    }

    /**
     * One-time setup after the views are bound.
     */
    public void initData() {
    }

    /**
     * Loads (or reloads) the fragment's data.
     */
    public void loadData() {
    }
}
