/*
 * Lists the current user's comments page by page, using the same refresh and load-more flow as the
 * circle post list but with userCommentListRequest, which takes no circle id, and a layout without
 * a title bar. loadData checks the network and calls onRefresh for page 1; loadNextPage asks for
 * the adapter's next page; both share and dispose the request field so only the newest response is
 * shown. showPage ignores responses once the fragment is detached and hands everything else to the
 * adapter's handleResult, with loadData as the retry action. The inner adapter binds avatar, name,
 * a label with the post title, relative time and the comment text converted to plain text, and
 * opens the post detail on tap.
 */
package cn.drabevex.android.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentTextParser;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.common.time.TimeAgoFormatter;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleUserPostCommentListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CircleUserPostCommentAdapter adapter;
    /**
     * Shared by refresh and next-page loads; each disposes the other's pending request before
     * starting its own.
     */
    protected Disposable request;

    @Override
    public void loadNextPage() {
        // Nothing is requested once the hosting activity is gone.
        if(ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if(request != null && !request.isDisposed()) {
            request.dispose();
        }
        // Asks for the page after the adapter's current one, e.g. page 2 after the first page; the
        // callbacks report that same number to showPage.
        request = CircleApi.userCommentListRequest(activity, adapter.getPageSize(), adapter.getPage() + 1).observeToEasyList(CirclePostComment.class)
                .subscribe(new Consumer<ListResult<CirclePostComment>>() {
                    @Override
                    public void accept(@NonNull ListResult<CirclePostComment> countryListResult) throws Throwable {
                        showPage(countryListResult, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors become a ListResult with code -1, the throwable's message and no
                        // items, and go through the same showPage path.
                        showPage(new ListResult<>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void loadData() {
        // Offline, an error view is shown whose retry runs loadData again.
        if(NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    public void showPage(ListResult<CirclePostComment> result, int pageNumber){
        // The response may arrive after the fragment is detached; nothing is touched then.
        if(!isAdded()) {
            return;
        }
        adapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView,
                result.code, result.message, result.items, pageNumber,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout has no title bar, so only the loading, refresh and list views are looked up.
        return inflater.inflate(R.layout.common_list_recyclerview_no_titlebar_activity, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the refresh spinner whenever the fragment pauses.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if(ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if(request != null && !request.isDisposed()) {
            request.dispose();
        }
        // A refresh always asks for page 1 and reports page 1 to showPage, on success and on
        // error.
        request = CircleApi.userCommentListRequest(activity, adapter.getPageSize(), 1).observeToEasyList(CirclePostComment.class)
                .subscribe(new Consumer<ListResult<CirclePostComment>>() {
                    @Override
                    public void accept(@NonNull ListResult<CirclePostComment> countryListResult) throws Throwable {
                        showPage(countryListResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        showPage(new ListResult<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        recyclerView = ViewBinder.findView(view, R.id.swipe_target);

        adapter = new CircleUserPostCommentAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // Scrolling near the end of this RecyclerView triggers loadNextPage.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
    }

    /**
     * A non-static inner class, so each adapter instance holds a reference to its fragment.
     */
    class CircleUserPostCommentAdapter extends CommonHeaderFooterAdapter<CirclePostComment> {

        public CircleUserPostCommentAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_user_post_comment_list_item);
        }

        @Override
        public void convert(ViewHolder holder, CirclePostComment comment, int position) {
            // A null comment leaves the recycled row showing its previous content.
            if(comment != null) {
                GlideLoader.with(activity)
                        .loadString(comment.getCreateUserAvatar())
                        .setPlaceholder(R.drawable.avatar_default)
                        .dontTransform()
                        .into((ImageView) holder.getView(R.id.circle_user_post_comment_list_item_user_avatar));

                // Appending "" makes a null name display as "null".
                holder.setText(R.id.circle_user_post_comment_list_item_user_nickname, comment.getCreateUserName() + "");
                // The label string is coloured with the item-text colour and followed by a space
                // and the post title; a null title shows as "null".
                holder.setText(R.id.circle_user_post_comment_list_item_post_title, new SpanBuilder(activity.getString(R.string.circle_user_post_list_comment_tips) + ":", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_item_text))).append(" " + comment.getPostTitle()));
                holder.setText(R.id.circle_user_post_comment_list_item_createat, new SpanBuilder(TimeAgoFormatter.formatTimeAgo(activity, comment.getCreateAt())));
                // Comment content is passed through ContentTextParser.toPlainText before display
                // rather than shown raw.
                holder.setText(R.id.circle_user_post_comment_list_item_comment_content, ContentTextParser.toPlainText(comment.getCommentContent()));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that follow the previous one too quickly are ignored.
                        if(ClickUtils.isFastClick()){
                            return;
                        }
                        UmengHelper.onEventWithTag(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        // Every comment row opens the detail activity for its post id, unlike the
                        // post list, which may use a post's own action.
                        EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.android.circle.CirclePostDetailActivity", "postId=" + comment.getPostId());
                    }
                });
            }
        }
    }
}
