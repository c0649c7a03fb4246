/*
 * A RecyclerView adapter that mixes a subclass's data items with native ad views in one list of
 * Objects. Two item delegates split rows by type: any View, including the AdPlusNativeBean
 * placeholder, is bound into the ad layout, and everything else goes to bindItem. setDataWithAds
 * inserts one placeholder per page at adPosition and passes the page to handleResult. It then
 * requests a native ad that replaces the placeholder when it renders and removes it on failure or
 * close.
 */
package cn.drabevex.adplus;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AdPlusNativeAdapter<T> extends MultiItemHeaderFooterAdapter<Object> {

    /**
     * Index within each loaded page before which the ad placeholder is inserted. It is 5 unless a
     * constructor is given another value.
     */
    protected int adPosition = 5;
    protected String adKey = "";
    /**
     * When false, setDataWithAds adds no placeholder and requests no ad.
     */
    protected boolean adEnabled = true;

    public AdPlusNativeAdapter(EasyActivity activity, int itemType) {
        this(activity, itemType, new ArrayList<>());
    }

    public AdPlusNativeAdapter(EasyActivity activity, int itemType, List<Object> data) {
        this(activity, 5, itemType, data);
    }

    public AdPlusNativeAdapter(EasyActivity activity, int adPosition, int itemType, List<Object> data) {
        this(activity, adPosition, R.layout.ad_plus_native_adapter_item, itemType, data);
    }

    public AdPlusNativeAdapter(EasyActivity activity, int adPosition, int adLayout, int itemType, List<Object> data) {
        this(activity, "", adPosition, adLayout, itemType, data);
    }

    /**
     * Every shorter constructor chains down to this one, filling in an empty adKey, position 5 and
     * the default ad layout where not given.
     */
    public AdPlusNativeAdapter(EasyActivity activity, String adKey, int adPosition, int adLayout, int itemType, List<Object> data) {
        super(activity, data);
        this.adPosition = adPosition;
        this.adKey = adKey;
        addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public boolean isForViewType(Object item, int position) {
                return !(item instanceof View);
            }

            @Override
            public void convert(ViewHolder holder, Object o, int position) {
                // Unchecked cast: any item that is not a View is assumed to be a T.
                bindItem(holder, (T) o, position);
            }

            @Override
            public int getItemViewLayoutId() {
                return itemType;
            }
        });
        addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public boolean isForViewType(Object item, int position) {
                return item instanceof View;
            }

            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                ViewGroup adLayout = (ViewGroup) holder.itemView;
                adLayout.setVisibility(View.VISIBLE);
                adLayout.removeAllViews();
                View adView = (View)item;
                // A View can have only one parent, so the ad is detached from its previous row
                // before being added here. That whole previous parent is cleared, not just this
                // view.
                if (adView.getParent() != null) {
                    ((ViewGroup)adView.getParent()).removeAllViews();
                }
                adLayout.addView(adView);
            }

            @Override
            public int getItemViewLayoutId() {
                return adLayout;
            }
        });
    }

    public abstract void bindItem(ViewHolder viewHolder, T item, int position);

    public void setDataWithAds(EasyActivity activity, LoadingLayout loadingLayout, RefreshLayout swipeRefreshLayout, RecyclerView recyclerView, int page, String argument, List<T> addData, int pageSize, View.OnClickListener reloadClickListener) {
        List<Object> addData2 = new ArrayList<>();
        AdPlusNativeBean adPlaceholder = null;
        // Example with adPosition 5 and a page of 10 items: the placeholder goes in at index 5 and
        // the former item 5 moves to 6, giving 11 entries. A page of 5 or fewer items gets no
        // placeholder.
        for (int i = 0; addData != null && i < addData.size(); i++) {
            if (adEnabled && adPosition == i) {
                adPlaceholder = new AdPlusNativeBean(activity);
                addData2.add(adPlaceholder);
            }
            addData2.add(addData.get(i));
        }
        super.handleResult(activity, loadingLayout, swipeRefreshLayout, recyclerView, 0, argument, addData2, page, reloadClickListener);

        // The size test mirrors the insertion rule. With a 5-item page and adPosition 5, the size
        // of 5 is not greater than 5, so no ad is requested.
        if (adEnabled && addData2.size() > adPosition && addData2.size() > 0) {
            final AdManager adManager = new AdManager();
            // The placeholder object itself is removed on failure, and the rendered view on close,
            // since a page-relative index does not match the whole list from page 2 on.
            final AdPlusNativeBean placeholder = adPlaceholder;
            adManager.setRetryOnFail(false).showNative(activity, adKey, new AdManager.AdListener2() {
                View renderedView;

                @Override
                public void onAdLoaded(String source) {

                }

                @Override
                public void onAdOpened(String source) {

                }

                @Override
                public void onAdClicked(String source) {

                }

                @Override
                public void onRenderSuccess(String source, View view) {
                    // Scanning from the end finds the most recently appended placeholder, which
                    // belongs to the latest page. The rendered view is remembered so onAdClosed
                    // can remove it.
                    for (int i = getItems().size() - 1; i >= 0; i--) {
                        if (getItems().get(i) instanceof AdPlusNativeBean) {
                            renderedView = view;
                            replaceItem(i, view);
                            break;
                        }
                    }
                }

                @Override
                public void onAdFailed(String source, int code, String error) {
                    removeItem(placeholder);
                }

                @Override
                public void onReward(String source, String coinInfo) {

                }

                @Override
                public void onAdClosed(String source) {
                    removeItem(renderedView != null ? renderedView : placeholder);
                }
            });
        }
    }
}
