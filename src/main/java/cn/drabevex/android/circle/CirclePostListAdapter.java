/*
 * Binds each CirclePost into a list row: avatar, nickname, relative time, reply count, upvote
 * label, an optional bold title, the first non-empty text block and up to three image thumbnails.
 * Tapping the upvote view first updates the row and the flag in CircleFlagStore, then sends the
 * upvote request; on success it finds the post by id among the adapter's items, increments its
 * stored count and redraws that row, offset by the header count. Tapping the row opens the post's
 * own action when it has one, otherwise the post detail activity with the post id.
 * getImageContents repeats the image filtering that convert does inline.
 */
package cn.drabevex.android.circle;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfo;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.common.time.TimeAgoFormatter;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class CirclePostListAdapter extends CommonHeaderFooterAdapter<CirclePost> {

    public CirclePostListAdapter(EasyActivity activity) {
        super(activity, R.layout.circle_post_list_item);
    }

    /**
     * convert binds the same fixed view ids whatever layout is passed here.
     */
    public CirclePostListAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void convert(final ViewHolder viewHolder, final CirclePost post, int position) {
        // With a null item nothing is rebound, so the recycled row keeps whatever it showed
        // before.
        if(post != null) {
            GlideLoader.with(activity)
                    .loadString(post.getCreateUserAvatar())
                    .setPlaceholder(R.drawable.avatar_default)
                    .dontTransform()
                    .into((ImageView) viewHolder.getView(R.id.circle_post_list_item_user_avatar));

            // Concatenating with "" turns a null name into the text "null" rather than passing
            // null to setText.
            viewHolder.setText(R.id.circle_post_list_item_user_nickname, "" + post.getCreateUserName());
            viewHolder.setText(R.id.circle_post_list_item_createat, TimeAgoFormatter.formatTimeAgo(activity, post.getCreateAt()) + "");
            viewHolder.setText(R.id.circle_post_list_item_reply_qty, "" + post.getReplyQty());
            // A count of zero or below shows the label string instead of a number.
            viewHolder.setText(R.id.circle_post_list_item_upvote, post.getUpvoteQty() <= 0 ? activity.getString(R.string.circle_post_upvote) : post.getUpvoteQty() + "");
            // The selected state comes from the locally stored flag, not from the server count.
            viewHolder.getView(R.id.circle_post_list_item_upvote).setSelected(CircleFlagStore.isPostFlagged(activity, post));
            viewHolder.setOnClickListener(R.id.circle_post_list_item_upvote, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that come too soon after the previous one are dropped.
                    if(ClickUtils.isFastClick()){
                        return;
                    }
                    // The new number is shown before the request returns, e.g. a count of 0 shows
                    // "1" and a count of 4 shows "5"; the post's stored count is not touched here,
                    // only in the success callback, so a later rebind shows the stored count.
                    viewHolder.setText(R.id.circle_post_list_item_upvote, post.getUpvoteQty() <= 0 ? "1" : (post.getUpvoteQty() + 1) + "");
                    viewHolder.getView(R.id.circle_post_list_item_upvote).setSelected(true);
                    // the post id is kept on the view so the callback can find the matching item
                    viewHolder.getView(R.id.circle_post_list_item_upvote).setTag(R.string.app_name, post.getPostId());

                    // The flag is stored before the request is sent, and the failure paths below
                    // do not clear it.
                    CircleFlagStore.setPostFlagged(activity, post, true);

                    CircleApi.postUpvoteRequest(activity, post.getPostId() + "")
                            .observeToEasyBase()
                            .subscribe(new Consumer<BaseResult>() {
                                @Override
                                public void accept(@NonNull BaseResult baseResult) throws Throwable {
                                    // A code of 0 is the only case treated as success.
                                    if(baseResult.code == 0) {
                                        // The item is looked up by the id stored on the view
                                        // rather than by the bound position, so the right item is
                                        // found even if the list shifted while the request ran.
                                        String postId = viewHolder.getView(R.id.circle_post_list_item_upvote).getTag(R.string.app_name).toString();
                                        for (int i = 0; i < getItems().size(); i++) {
                                            if(TextUtils.equals(getItem(i).getPostId() + "", postId)) {
                                                getItem(i).setUpvoteQty(getItem(i).getUpvoteQty() + 1);
                                                // Adapter positions include the headers, e.g. with
                                                // one header the item at index 2 is redrawn at
                                                // position 3.
                                                notifyItemChanged(getHeadersCount() + i);
                                                // Only the first item with a matching id is updated.
                                                break;
                                            }
                                        }
                                    } else {
                                        // Any non-zero code shows the server's message as a toast.
                                        ToastUtils.showToastText(activity, "" + baseResult.message);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Throwable {
                                    ToastUtils.showToastText(activity, "" + throwable.getMessage());
                                }
                            });
                }
            });

            // An empty or null title clears and hides the view so a recycled row does not keep an
            // old title.
            if(!TextUtils.isEmpty(post.getPostTitle())) {
                viewHolder.setText(R.id.circle_post_list_item_title, new SpanBuilder(post.getPostTitle(), new StyleSpan(Typeface.BOLD)));
                viewHolder.setVisible(R.id.circle_post_list_item_title, true);
            } else {
                viewHolder.setText(R.id.circle_post_list_item_title, "");
                viewHolder.setVisible(R.id.circle_post_list_item_title, false);
            }

            // One pass over the content blocks collects every image block and the first non-empty
            // text block.
            ArrayList<ContentInfo> imageContents = new ArrayList<>();
            String text = null;
            if(post.getPostContent() != null && post.getPostContent().size() > 0) {
                for (int i = 0; i < post.getPostContent().size(); i++) {
                    if("image".equalsIgnoreCase(post.getPostContent().get(i).getDataType())) {
                        imageContents.add(post.getPostContent().get(i));
                    }
                    // The isEmpty check keeps the first non-empty text, so an empty text block
                    // does not stop a later one; e.g. blocks [text "", image, text "hi"] give text
                    // "hi" and one image.
                    if("text".equalsIgnoreCase(post.getPostContent().get(i).getDataType()) && TextUtils.isEmpty(text)) {
                        text = post.getPostContent().get(i).getDataContent();
                    }
                }
            }
            if(!TextUtils.isEmpty(text)) {
                viewHolder.setText(R.id.circle_post_list_item_content_text, text);
                viewHolder.setVisible(R.id.circle_post_list_item_content_text, true);
            } else {
                viewHolder.setText(R.id.circle_post_list_item_content_text, "");
                viewHolder.setVisible(R.id.circle_post_list_item_content_text, false);
            }

            if(imageContents.size() > 0) {
                viewHolder.setVisible(R.id.circle_post_list_item_content_image_layout, true);
                // The total-count label shows only above three images, e.g. five images show the
                // label with the first three thumbnails.
                viewHolder.setVisible(R.id.circle_post_list_item_content_image_size, !(imageContents.size() <= 3));
                viewHolder.setText(R.id.circle_post_list_item_content_image_size, "共" + imageContents.size() + "张");
                // There are three fixed thumbnail slots, whose ids are resolved by name with
                // suffixes 0 to 2.
                for (int i = 0; i < 3; i++) {
                    int imageId = ResourceUtils.getViewId(activity, "circle_post_list_item_content_image_" + i);
                    if(i < imageContents.size()) {
                        // 0 is View.VISIBLE.
                        viewHolder.setVisibility(imageId, 0);
                        GlideLoader.with(activity)
                                .loadString(imageContents.get(i).getDataContent())
                                .setPlaceholder(R.drawable.image_default)
                                .into((ImageView) viewHolder.getView(imageId));
                    } else {
                        // INVISIBLE rather than GONE keeps the empty slot's space, so with two
                        // images slots 0 and 1 load and slot 2 stays blank in place.
                        viewHolder.setVisibility(imageId, View.INVISIBLE);
                    }
                }
            } else {
                viewHolder.setVisible(R.id.circle_post_list_item_content_image_layout, false);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClickUtils.isFastClick()){
                        return;
                    }
                    // A non-empty action runs with the post's own type, action and args; otherwise
                    // the detail activity opens with a postId argument. Both branches log the same
                    // event.
                    if(!TextUtils.isEmpty(post.getAction())) {
                        UmengHelper.onEventWithTag(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        EasyTypeAction.executeWithParams(activity, "", post.getType(), post.getAction(), post.getArgs());
                    } else {
                        UmengHelper.onEventWithTag(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.android.circle.CirclePostDetailActivity", "postId=" + post.getPostId());
                    }
                }
            });
        }
    }

    /**
     * Returns the image blocks in content order; a null post or null or empty content gives an
     * empty list, never null.
     */
    public ArrayList<ContentInfo> getImageContents(CirclePost post) {
        ArrayList<ContentInfo> imageContents = new ArrayList<>();
        if(post != null && post.getPostContent() != null && post.getPostContent().size() > 0) {
            for (int i = 0; i < post.getPostContent().size(); i++) {
                if("image".equalsIgnoreCase(post.getPostContent().get(i).getDataType())) {
                    imageContents.add(post.getPostContent().get(i));
                }
            }
        }
        return imageContents;
    }
}
