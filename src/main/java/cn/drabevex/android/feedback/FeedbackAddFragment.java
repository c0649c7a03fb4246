/*
 * Builds and submits a feedback form. onViewCreated reads the fragment arguments and remote config
 * to set up an optional tag radio group, the prefilled content text, a four-column image grid and
 * contact buttons. imagePaths is the shared state: the selector result replaces it, the delete
 * buttons remove from it, refreshImages redraws the grid from it, and the submit sends it. onClick
 * validates the tag and content, then submits through FeedbackApi; on result code 0 it finishes
 * the activity with RESULT_OK once the user confirms a dialog.
 */
package cn.drabevex.android.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserSession;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.share.ShareUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.imageselector.ImageSelectorBuilder;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class FeedbackAddFragment extends EasyFragment implements View.OnClickListener {

    private RadioGroup tagGroup;
    private EditText contentEdit;
    private EditText contactEdit;
    private RecyclerView imageRecycler;
    private String customParam;

    private ImageAdapter imageAdapter;
    /**
     * Chosen image paths, passed to the selector as the current selection and to FeedbackApi on
     * submit. The selector caps the selection at four.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * These defaults mean getString returns "" rather than null for content, tag and custom when
     * the host does not override them.
     */
    public FeedbackAddFragment(){
        putArgument("content","");
        putArgument("tag","");
        putArgument("custom","");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the selector's own request code with a successful result counts, so a cancelled
        // pick keeps the previous selection.
        if(requestCode == ImageSelectorBuilder.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null){
            // The selector was opened with the current list preselected, so its result replaces
            // the old list instead of being merged with it.
            imagePaths = ImageSelectorBuilder.getResultList(data);
            refreshImages();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.feedback_add_submit){
            // A negative checked id means no tag is chosen. A tag is required only while the tag
            // group is shown; a hidden group submits an empty tag.
            if(tagGroup.getVisibility() == View.VISIBLE && tagGroup.getCheckedRadioButtonId() < 0){
                ToastUtils.showToast(activity,R.string.feedback_add_tag_hint);
            }else if(TextUtils.isEmpty(contentEdit.getText())){
                ToastUtils.showToast(activity,R.string.feedback_add_content_hint);
            }else{
                // The checked button's label becomes the tag. With none checked, the tag stays
                // empty.
                String tag = "";
                if(tagGroup.getCheckedRadioButtonId() >= 0){
                    RadioButton tagRadioButton = ViewBinder.findView(tagGroup,tagGroup.getCheckedRadioButtonId());
                    tag = tagRadioButton.getText().toString();
                }

                LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(activity);
                // customParam is "" when no "custom" argument was given.
                FeedbackApi.submitFeedback(activity,"",UmengPushUtils.getDeviceToken(activity.getApplicationContext()),contentEdit.getText().toString(),imagePaths,contactEdit.getText().toString(),tag,customParam,new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult result) throws Throwable {
                        LoadingDialogFragment.dismiss(activity);
                        // Code 0 means success. Only tapping OK on the message dialog sets
                        // RESULT_OK and finishes, so the host sees the result only after
                        // confirmation.
                        if(result.code == 0){
                            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(result.message).positiveButton(android.R.string.ok, new EasyAlertDialogFragment.ItemSelectListener() {
                                @Override
                                public void onItemSelected(EasyAlertDialogFragment dialogFragment, int position) {
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }).show(activity);
                        }
                        // Any non-zero code shows the server message as a toast and leaves the
                        // form open for another try.
                        if(result.code != 0){
                            ToastUtils.showToastText(activity,result.message);
                        }
                    }
                });
            }
        }else if(v.getId() == R.id.feedback_add_weixin){
            // Each contact button calls a ShareUtils opener and checks its boolean result. This
            // one toasts on both outcomes, while the two below report only failure.
            if (ShareUtils.openWeixin(activity, null)) {
                ToastUtils.showToast(activity, R.string.tips_weixin_copyed);
            } else {
                ToastUtils.showToast(activity, R.string.social_weixin_not_install);
            }
        }else if(v.getId() == R.id.feedback_add_weibo){
            if (!ShareUtils.openWeiboProfile(activity, null)) {
                ToastUtils.showToastFragment(this, R.string.social_weibo_not_install);
            }
        }else if(v.getId() == R.id.feedback_add_qq_group){
            if(!ShareUtils.openQqGroup(activity,null)){
                ToastUtils.showToastFragment(this,R.string.social_qq_not_install);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_add_fragment,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "" when the host gave no "custom" (the constructor's default).
        customParam = getArguments().getString("custom");

        TitleBar titleBar = ViewBinder.findView(view,R.id.titlebar);
        titleBar.setTitle(R.string.setting_feedback);
        titleBar.setLeftAction(new TitleBar.BackClickListener(activity));

        // The token is captured by the action below. With no token, the list action is not added
        // at all.
        String deviceToken = UmengPushUtils.getDeviceToken(activity);
        if(!TextUtils.isEmpty(deviceToken)){
            titleBar.addRightAction(new TitleBar.Action(getString(R.string.feedback_user_list_title)) {
                @Override
                public void performAction(View view) {
                    EasyTypeAction.execute(FeedbackAddFragment.this.activity,"我的反馈", "url","https://feedback.example/feedback/userList?deviceToken="+deviceToken);
                }
            });
        }

        tagGroup = ViewBinder.findView(view,R.id.feedback_add_tag);
        // An empty config value hides both the tag group and its title, which also turns off the
        // tag requirement in onClick.
        String tagsTemplate = AliMamaConfig.getConfig(activity,"feedback_tags_template");
        if(TextUtils.isEmpty(tagsTemplate)){
            tagGroup.setVisibility(View.GONE);
            ViewBinder.setVisibility(view,R.id.feedback_add_tag_title,View.GONE);
        }else{
            tagGroup.setVisibility(View.VISIBLE);
            ViewBinder.setVisibility(view,R.id.feedback_add_tag_title,View.VISIBLE);
            String selectTag = getArguments().getString("tag","");
            // Tags are separated by semicolons. A preselected tag that is not a substring of the
            // template goes first, so tag "A" with template "B;C" gives [A, B, C]. An empty tag is
            // always contained and adds nothing. Because the check is a substring test, a tag
            // found only inside a longer entry is neither added nor checked.
            String[] tags = (tagsTemplate.contains(selectTag)?tagsTemplate:(selectTag+";"+tagsTemplate)).split(";");
            for (String text : tags) {
                // Empty segments, such as those from a trailing or doubled semicolon, make no
                // button.
                if (!TextUtils.isEmpty(text)) {
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.feedback_add_radio_button_layout, tagGroup, false);
                    radioButton.setText(text);
                    tagGroup.addView(radioButton);
                    // Pre-checking the matching tag already satisfies onClick's tag requirement.
                    if(TextUtils.equals(selectTag,text)){
                        radioButton.setChecked(true);
                    }
                }
            }
        }

        contentEdit = ViewBinder.findView(view,R.id.feedback_add_content);
        contentEdit.setText(getArguments().getString("content"));
        contactEdit = ViewBinder.findView(view,R.id.feedback_add_contact_info);
        ViewBinder.setOnClickListener(view,R.id.feedback_add_submit,this);

        // Without a logged-in user the image title and grid are hidden. The adapter is still
        // attached below, so refreshImages works in both cases.
        if(UserSession.loadUser(activity,false) == null){
            ViewBinder.setVisibility(view,R.id.feedback_add_img_title,View.GONE);
            ViewBinder.setVisibility(view,R.id.feedback_add_image_recyclerview,View.GONE);
        }
        imageAdapter = new ImageAdapter(activity);
        imageRecycler = ViewBinder.findView(view,R.id.feedback_add_image_recyclerview);
        imageRecycler.setLayoutManager(new GridLayoutManager(activity,4));
        imageRecycler.setNestedScrollingEnabled(false);
        imageRecycler.setAdapter(imageAdapter);
        refreshImages();

        // Each contact button is shown only when its config key is non-empty. The click listener
        // is set either way.
        ViewBinder.setVisible(view,R.id.feedback_add_weixin,!TextUtils.isEmpty(AliMamaConfig.getConfig(activity,"weixin_name")));
        ViewBinder.setOnClickListener(view,R.id.feedback_add_weixin,this);
        ViewBinder.setVisible(view,R.id.feedback_add_weibo,!TextUtils.isEmpty(AliMamaConfig.getConfig(activity,"weibo_name")));
        ViewBinder.setOnClickListener(view,R.id.feedback_add_weibo,this);
        ViewBinder.setVisible(view,R.id.feedback_add_qq_group,!TextUtils.isEmpty(AliMamaConfig.getConfig(activity,"qq_group_number")));
        ViewBinder.setOnClickListener(view,R.id.feedback_add_qq_group,this);
    }

    /**
     * Rebuilds the grid from a copy of imagePaths, adding one empty string as the add tile while
     * fewer than four images are chosen. For example, 2 paths give 3 items, and 4 paths give 4
     * items with no add tile. A null imagePaths is reset to an empty list first.
     */
    public void refreshImages(){
        if(imagePaths == null){
            imagePaths = new ArrayList<>();
        }
        // Working on a copy keeps the empty add-tile marker out of imagePaths, which is submitted
        // as it stands.
        ArrayList<String> addImages = new ArrayList<>();
        addImages.addAll(imagePaths);
        if(imagePaths.size() < 4){
            addImages.add("");
        }
        imageAdapter.setItems(addImages,4);
    }

    /**
     * Renders one grid cell per string: an empty string is the add tile, and any other string is a
     * chosen image path.
     */
    class ImageAdapter extends CommonAdapter<String> {
        public ImageAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, String path, int position) {
            // Tapping any tile opens the selector with the current paths preselected. Only image
            // tiles get a delete handler.
            if(path != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // The selection comes back through onActivityResult above with
                        // ImageSelectorBuilder.REQUEST_CODE.
                        ImageSelectorBuilder.create().setShowCamera(true).setMaxCount(4).setMultiMode(true).setSelectedList(imagePaths).startFromActivity(ImageAdapter.this.activity);
                    }
                });
                if (TextUtils.isEmpty(path)) {
                    ((ImageView) holder.getView(R.id.circle_post_add_image_item)).setImageResource(R.drawable.circle_post_add_image);
                    // The add tile shows the placeholder drawable and hides the delete badge,
                    // since it has nothing to remove.
                    holder.setVisible(R.id.circle_post_add_image_item_delete, false);
                } else {
                    GlideLoader.with(activity).loadString(path).into((ImageView) holder.getView(R.id.circle_post_add_image_item));
                    holder.setVisible(R.id.circle_post_add_image_item_delete, true);
                    holder.setOnClickListener(R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // Removes the first entry equal to this path and redraws. The add tile
                            // returns once fewer than four images remain.
                            imagePaths.remove(path);
                            refreshImages();
                        }
                    });
                }
            }
        }
    }
}
