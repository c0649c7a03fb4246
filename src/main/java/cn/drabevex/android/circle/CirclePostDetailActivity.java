/*
 * Shows one circle post with a paged comment list, and handles comment posting, upvoting, sharing
 * and reporting. loadData shows the loading view and calls onRefresh. onRefresh and loadNextPage
 * both request the post detail for a page and send results and thrown errors into
 * handlePostResult. They share requestDisposable, so a new request cancels the pending one.
 * handlePostResult draws the header on the first success, then replaces or appends comments and
 * records the page in the adapter. Button taps pass a fast-click and login check in onClick, and a
 * posted comment reloads page 1 through onRefresh.
 */
package cn.drabevex.android.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.biz.BizInfoRenderer;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.circle.content.ContentLayoutFiller;
import cn.drabevex.android.circle.content.ContentTextParser;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlApi;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;

import com.google.gson.JsonObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.ErrorUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.device.KeyboardUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.common.time.TimeAgoFormatter;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * 动态详情
 */
@SuppressLint("InflateParams")
public class CirclePostDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    /**
     * Root loading view; showLoading only runs from loadData, and showContent runs on
     * every result, so an error screen gives way to content once a later request succeeds.
     */
    private LoadingLayout loadingLayout;
    /**
     * Pull-to-refresh container that also calls loadNextPage near the end of commentRecyclerView;
     * handlePostResult and the comment callback clear both its refreshing and loading flags.
     */
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;

    private RecyclerView commentRecyclerView;
    /**
     * Bar holding the comment input and submit button; it stays INVISIBLE, still taking its space,
     * until the first successful detail result.
     */
    private RelativeLayout commentLayout;
    private EditText commentInput;
    private ImageView userAvatar;
    private TextView userNickname;
    private TextView commentCountText;
    private TextView emptyCommentText;
    private TextView createAtText;
    private TextView upvoteText;
    private TextView titleText;
    private LinearLayout contentLayout;
    private LinearLayout bizLayout;
    /**
     * Holds the loaded comments and the last loaded page number, which loadNextPage reads to
     * choose the next page.
     */
    private PostDetailCommentListAdapter commentAdapter;

    /**
     * Shared by onRefresh and loadNextPage: each disposes a request still running before starting
     * its own, so only the latest reaches handlePostResult. Comment, upvote, share and report
     * requests are not kept here.
     */
    protected Disposable requestDisposable;

    /**
     * Set from each successful detail result and null before the first one; the upvote, share and
     * report handlers in onClick read it.
     */
    private CirclePost post;
    /**
     * Taken from the "postId" intent extra; onCreate finishes the activity when it is missing or
     * empty, so every request below has an id.
     */
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postId = getIntent().getStringExtra("postId");
        // With no post id there is nothing to load, so the activity closes before the layout is
        // set or any view is looked up.
        if (TextUtils.isEmpty(postId)) {
            finish();
            return;
        }
        setContentView(R.layout.circle_post_detail_activity);
        loadingLayout = ViewBinder.findView(this, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        commentRecyclerView = ViewBinder.findView(this, R.id.circle_post_detail_comment_recyclerview);
        commentLayout = ViewBinder.findView(this, R.id.circle_post_detail_comment_layout);
        commentInput = ViewBinder.findView(this, R.id.circle_post_detail_comment_input);
        ViewBinder.setOnClickListener(this, R.id.circle_post_detail_comment_submit, this);

        titleBar.setTitle(R.string.circle_post_detail_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        userAvatar = ViewBinder.findView(this, R.id.circle_post_detail_head_user_avatar);
        userNickname = ViewBinder.findView(this, R.id.circle_post_detail_head_user_nickname);
        bizLayout = ViewBinder.findView(this, R.id.circle_post_detail_head_biz_layout);
        contentLayout = ViewBinder.findView(this, R.id.circle_post_detail_head_content_layout);
        createAtText = ViewBinder.findView(this, R.id.circle_post_detail_head_createat);
        upvoteText = ViewBinder.findView(this, R.id.circle_post_detail_head_upvote);
        titleText = ViewBinder.findView(this, R.id.circle_post_detail_head_title);
        commentCountText = ViewBinder.findView(this, R.id.circle_post_detail_comment_count);
        emptyCommentText = ViewBinder.findView(this, R.id.circle_post_detail_comment_empty);

        ViewBinder.setOnClickListener(this, R.id.circle_post_detail_head_upvote, this);
        ViewBinder.setOnClickListener(this, R.id.circle_post_detail_head_share, this);
        ViewBinder.setOnClickListener(this, R.id.circle_post_detail_head_report, this);

        commentAdapter = new PostDetailCommentListAdapter(this);
        commentRecyclerView.setAdapter(commentAdapter);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentRecyclerView.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(this);
        // Load-more is tied to the comment list, so reaching its end calls loadNextPage.
        refreshLayout.setOnLoadMoreListener(commentRecyclerView, this);

        // Puts the cursor after any text the input already holds.
        commentInput.setSelection(commentInput.getText().length());
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action calls the submit handler directly, so it does not
                // pass through the fast-click and login checks that onClick applies to the submit
                // button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onCirclePostCommentSubmitClick(v);
                    return true;
                }
                return false;
            }
        });
        // Kept hidden until handlePostResult shows it, so no comment can be typed before the post
        // has loaded.
        commentLayout.setVisibility(View.INVISIBLE);
        // Touches on the main layout hide the soft keyboard.
        KeyboardUtils.bindHideKeyboardOnTouch(ViewBinder.findView(this, R.id.circle_post_detail_main_layout));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share helper, which onDestroy later releases
        // through release2.
        SocialShareHelper.onActivityResult2(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialShareHelper.release2(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh spinner when leaving the screen; a request still running is not
        // cancelled and still reaches handlePostResult.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void loadData() {
        // Offline, the error view's retry calls loadData again, so connectivity is checked on each
        // tap; online, showLoading covers the screen until handlePostResult hides it.
        if (NetworkUtils.isConnected(this)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Also reached from the refresh gesture and the comment callback, so it first checks that
        // the activity is still alive.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // Always asks for page 1; the error consumer wraps the throwable as code -1 with its
        // message, so handlePostResult shows the error view for both failure kinds.
        requestDisposable = CircleApi.postDetailRequest(this, postId, 1).observeToEasyObject(CirclePost.class).subscribe(new Consumer<ValueResult<CirclePost>>() {
            @Override
            public void accept(@NonNull ValueResult<CirclePost> result) throws Throwable {
                handlePostResult(result, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                handlePostResult(new ValueResult<CirclePost>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    @Override
    public void loadNextPage() {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // The page asked for is getPage() + 1. For example, after pages 1 and 2 have loaded,
        // getPage() is 2 and page 3 is requested. The callbacks recompute the same value, which
        // still matches because the page only changes inside handlePostResult.
        requestDisposable = CircleApi.postDetailRequest(this, postId, commentAdapter.getPage() + 1).observeToEasyObject(CirclePost.class).subscribe(new Consumer<ValueResult<CirclePost>>() {
            @Override
            public void accept(@NonNull ValueResult<CirclePost> result) throws Throwable {
                handlePostResult(result, commentAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                handlePostResult(new ValueResult<CirclePost>(-1, throwable.getMessage(), null, null), commentAdapter.getPage() + 1);
            }
        });
    }

    /**
     * Handles every detail response: pageIndex 1 comes from onRefresh and anything larger from
     * loadNextPage. It first hides the loading view and clears both refresh flags. On code 0 it
     * stores the post, reads comments from the "commentList" array in result.data, and updates the
     * header and list. Any other code shows the error view with a retry that calls loadData.
     */
    @SuppressLint("SetTextI18n")
    public void handlePostResult(ValueResult<CirclePost> result, int pageIndex) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        loadingLayout.hide();
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        if (result.code == 0) {
            post = result.value;
            ArrayList<CirclePostComment> comments = null;
            // 评论判定
            if (result != null && result.data != null && result.data instanceof JsonObject && GsonHelper.hasJsonArray((JsonObject) result.data, "commentList")) {
                try {
                    comments = GsonHelper.listFromJsonElement(((JsonObject) result.data).get("commentList"), CirclePostComment.class);
                } catch (Exception e) {

                }
                if (comments == null) {
                    comments = new ArrayList<CirclePostComment>();
                }
            }

            // The header is drawn only while the content layout has no children. Once fillContents
            // has added views, later results skip this block, so author, time, content and upvote
            // count stay as first drawn.
            if (contentLayout.getChildCount() <= 0) {
                ViewBinder.setVisibility(this, R.id.circle_post_detail_layout, View.VISIBLE);

                GlideLoader.with(this).loadString(post.getCreateUserAvatar()).setPlaceholder(R.drawable.avatar_default).dontTransform().into(userAvatar);
                userNickname.setText("" + post.getCreateUserName());
                createAtText.setText("" + post.getCreateAt());
                ContentLayoutFiller.fillContents(contentLayout, post.getPostContent());
                BizInfoRenderer.renderBizList(bizLayout, post.getBizInfo());
                // A count of zero or less shows the upvote label instead of a number: 0 shows the
                // label, 5 shows "5".
                upvoteText.setText(post.getUpvoteQty() <= 0 ? getString(R.string.circle_post_upvote) : "" + post.getUpvoteQty());
                // Selected state comes from the local flag store, which the upvote handler writes.
                upvoteText.setSelected(CircleFlagStore.isPostFlagged(this, post));
            }

            // Page 1 replaces the list and resets the page, even when comments is null because no
            // commentList came back. A later page is appended and recorded only when it has
            // comments, so an empty page leaves getPage() unchanged and the next load-more asks
            // for the same page again.
            if (pageIndex <= 1) {
                commentAdapter.setItems(comments);
                commentAdapter.setPage(1);
            } else if (comments != null && comments.size() > 0) {
                commentAdapter.addItems(comments);
                commentAdapter.setPage(pageIndex);
            }
            commentLayout.setVisibility(View.VISIBLE);
            // The title is set in bold, and the view is hidden when the title is null or empty.
            titleText.setText(!TextUtils.isEmpty(post.getPostTitle()) ? new SpanBuilder(post.getPostTitle(), new StyleSpan(Typeface.BOLD)) : "");
            titleText.setVisibility(TextUtils.isEmpty(post.getPostTitle()) ? View.GONE : View.VISIBLE);
            // The count is the post's reply total from the server, not the size of the loaded
            // list; the empty-state text instead follows the adapter's items.
            commentCountText.setText(post.getReplyQty() + getString(R.string.circle_post_detail_comment_count));
            emptyCommentText.setVisibility(commentAdapter.getItems().size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            loadingLayout.showError(ErrorUtils.getMessage(this, result.message, getString(R.string.tips_loading_error)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    /**
     * Sends the input text as a single content block of type "text". Empty input returns before
     * the dialog appears. On code 0 the keyboard is hidden, the input cleared and page 1 reloaded.
     * The server message is toasted for any code, and a thrown error only dismisses the dialog and
     * toasts its message.
     */
    public void onCirclePostCommentSubmitClick(View view) {
        if (commentInput == null || TextUtils.isEmpty(commentInput.getText())) {
            return;
        }
        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
        ArrayList<ContentInfo> contents = new ArrayList<>();
        ContentInfo commentContent = new ContentInfo();
        commentContent.setDataType("text");
        commentContent.setDataContent(commentInput.getText().toString());
        contents.add(commentContent);
        CircleApi.commentAddRequest(this, postId, contents).observeToEasyBase().subscribe(new Consumer<BaseResult>() {
            @Override
            public void accept(@NonNull BaseResult result) throws Throwable {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                LoadingDialogFragment.dismiss(CirclePostDetailActivity.this);
                if (result.code == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    commentInput.setText("");
                    // Comments come newest first, so page 1 is fetched again to show the new one.
                    onRefresh();
                }
                ToastUtils.showToastText(CirclePostDetailActivity.this, "" + result.message);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                LoadingDialogFragment.dismiss(CirclePostDetailActivity.this);
                ToastUtils.showToastText(getBaseContext(), throwable.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped first, then every button is ignored while no user is
        // logged in.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // 未获取到登录用户则不处理
        UserBase loginUser = UserSession.getUser(this);
        if (loginUser == null) {
            return;
        }

        if (v.getId() == R.id.circle_post_detail_comment_submit) {
            onCirclePostCommentSubmitClick(v);
        }

        // The label and selected state change before the request is sent. The label shows the
        // stored count plus one, so a stored 4 shows "5" and a stored 0 shows "1". The local flag
        // is set at once.
        if (v.getId() == R.id.circle_post_detail_head_upvote) {
            upvoteText.setText(post.getUpvoteQty() <= 0 ? "1" : "" + (post.getUpvoteQty() + 1));
            upvoteText.setSelected(true);
            CircleFlagStore.setPostFlagged(this, post, true);
            CircleApi.postUpvoteRequest(this, "" + post.getPostId()).observeToEasyBase().subscribe(new Consumer<BaseResult>() {
                @Override
                public void accept(@NonNull BaseResult result) throws Throwable {
                    // Only an accepted upvote adds one to the stored count; a refused one (such as
                    // a second upvote) puts the stored count back and shows the server message.
                    if (result.code == 0) {
                        post.setUpvoteQty(post.getUpvoteQty() + 1);
                    } else {
                        // This branch restores only the text; the selected state and local flag
                        // set before the request stay as they are.
                        upvoteText.setText(post.getUpvoteQty() <= 0 ? getString(R.string.circle_post_upvote) : "" + post.getUpvoteQty());
                        ToastUtils.showToastText(CirclePostDetailActivity.this, "" + result.message);
                    }
                }
            });
        }

        if (v.getId() == R.id.circle_post_detail_head_share) {
            // The link is the remote server url plus the post path, with the post id and the
            // sharer's user id as query parameters.
            String shareUrl = AppRemoteConfig.getServerUrl(this);
            shareUrl += "/circle/postDetail?postId=" + post.getPostId() + "&uid=" + loginUser.getUserId();
            LoadingDialogFragment.newInstance().showIn(this);
            ShortUrlApi.shortenUrl(this, shareUrl, new Consumer<ValueResult<ShortUrl>>() {
                @Override
                public void accept(ValueResult<ShortUrl> result) throws Throwable {
                    LoadingDialogFragment.dismiss(CirclePostDetailActivity.this);
                    // The long url is taken first and replaced with the short one only when
                    // shortening returned code 0.
                    String shareUrl = result.value.getLongUrl();
                    if (result.code == 0) {
                        shareUrl = result.value.getShortUrl();
                    }
                    String shareTitle = post.getPostTitle();
                    // The description is the content as plain text. The image is the first image
                    // url in the content, or none when that is null or empty.
                    String shareDescription = "" + ContentTextParser.toPlainText(post.getPostContent());
                    String shareIconUrl = ContentTextParser.firstImageUrl(post.getPostContent());
                    UMImage shareImage = shareIconUrl == null || TextUtils.isEmpty(shareIconUrl) ? null : new UMImage(CirclePostDetailActivity.this, shareIconUrl);
                    UMWeb umWeb = new UMWeb(shareUrl, shareTitle, shareDescription, shareImage);
                    SocialShareHelper.share2(CirclePostDetailActivity.this, umWeb, null);
                }
            });
        }

        if (v.getId() == R.id.circle_post_detail_head_report) {
            // The report is sent only after the user confirms in the dialog; a tagged event is
            // logged first, and the server's message is toasted.
            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.circle_post_detail_action_report_ask)
                    .positiveButton(R.string.circle_post_detail_action_report, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int position) {
                            UmengHelper.onEventWithTag(CirclePostDetailActivity.this, "CIRCLE_POST_DETAIL", "CIRCLE_POST_DETAIL_HEAD_REPORT");
                            CircleApi.postReportRequest(CirclePostDetailActivity.this, "" + post.getPostId()).observeToEasyBase().subscribe(new Consumer<BaseResult>() {
                                @Override
                                public void accept(@NonNull BaseResult result) throws Throwable {
                                    ToastUtils.showToastText(CirclePostDetailActivity.this, "" + result.message);
                                }
                            });
                        }
                    }).negativeButton(android.R.string.cancel, null).show(this);
        }
    }

    /**
     * 评论列表的Adapter
     */
    public class PostDetailCommentListAdapter extends CommonAdapter<CirclePostComment> {
        public PostDetailCommentListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_detail_comment_list_item);
        }

        @Override
        public void convert(ViewHolder holder, CirclePostComment circleCommentInfo, int position) {
            // Null entries are skipped, so their row keeps whatever it last showed.
            if (circleCommentInfo == null) {
                return;
            }
            GlideLoader.with(activity).loadString(circleCommentInfo.getCreateUserAvatar()).setPlaceholder(R.drawable.avatar_default).dontTransform()
                    .into((ImageView) holder.getView(R.id.circle_post_detail_comment_list_item_user_avatar));
            holder.setText(R.id.circle_post_detail_comment_list_item_user_nickname, "" + circleCommentInfo.getCreateUserName());
            // The creation time is shown relative to now, and the comment content as plain text.
            holder.setText(R.id.circle_post_detail_comment_list_item_createat, new SpanBuilder(TimeAgoFormatter.formatTimeAgo(activity, circleCommentInfo.getCreateAt())));
            holder.setText(R.id.circle_post_detail_comment_list_item_comment_content, ContentTextParser.toPlainText(circleCommentInfo.getCommentContent()));
            // The arrow opens a two-item chooser. Position 0 copies the text the row's content
            // view currently shows. Position 1 reports this comment by its id and toasts the
            // result or error message.
            holder.setOnClickListener(R.id.circle_post_detail_comment_list_item_arrow, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    EasyAlertDialogFragment.newInstance().title(R.string.circle_post_detail_action_choose)
                            .items(new String[]{activity.getString(R.string.circle_post_detail_action_copy), activity.getString(R.string.circle_post_detail_action_report)}, new EasyAlertDialogFragment.ItemSelectListener() {
                                @Override
                                public void onItemSelected(EasyAlertDialogFragment dialog, int position) {
                                    if (position == 0) {
                                        ClipboardUtils.copyText(activity, ((TextView) holder.getView(R.id.circle_post_detail_comment_list_item_comment_content)).getText().toString(), CirclePostDetailActivity.this.getString(R.string.social_copy_text_success));
                                    }
                                    if (position == 1) {
                                        CircleApi.commentReportRequest(activity, "" + circleCommentInfo.getCommentId()).observeToEasyBase().subscribe(new Consumer<BaseResult>() {
                                            @Override
                                            public void accept(@NonNull BaseResult result) throws Throwable {
                                                ToastUtils.showToastText(activity, result.message);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(@NonNull Throwable throwable) throws Throwable {
                                                ToastUtils.showToastText(activity, "" + throwable.getMessage());
                                            }
                                        });
                                    }
                                }
                            }).show(activity);
                }
            });
        }
    }
}
