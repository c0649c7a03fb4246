/*
 * Builds invite poster images and shows them in a looping pager, with a share button that copies
 * the invite text and shares the current poster. loadData works on an io thread: it gets the share
 * URL, tries to shorten it, then turns each template from PartnerHelper into a poster image path.
 * Back on the main thread, the paths go to the pager adapter. shareUrl is written by loadData and
 * read by onClick, so sharing uses the URL from the latest load. Views and the adapter are set up
 * in onCreate, and each error view offers a retry that reruns loadData.
 */
package cn.drabevex.dailycoupon.partner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlApi;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.share.ShareUtils;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerLoopAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DaogouPartnerInviteActivity extends EasyActivity implements View.OnClickListener {

    private LoadingLayout loadingLayout;
    private TitleBar titleBar;
    private EasyViewPager viewPager;
    private TextView savePathView;

    /**
     * Loop adapter holding local image paths, one poster per page.
     */
    private EasyViewPagerLoopAdapter<String> pagerAdapter;
    /**
     * Set on the io thread inside loadData and read on the main thread by onClick; it holds the
     * short URL when shortening succeeded, otherwise the long share URL.
     */
    private String shareUrl;

    @Override
    public void loadData() {
        // Connectivity is checked before any work starts; when offline, the error view offers a
        // retry that runs this check again.
        if (NetworkUtils.isConnected(this)) {
            loadingLayout.showLoading("");

            Observable.just(1)
                    .map(new Function<Integer, ListResult<String>>() {
                        @Override
                        public ListResult<String> apply(Integer integer) throws Throwable {

                            // All of map runs on the io thread, so the network calls and image
                            // building here stay off the main thread.
                            shareUrl = SocialShareHelper.getShareUrl(DaogouPartnerInviteActivity.this);

                            ValueResult<ShortUrl> shortUrl = ShortUrlApi.buildShortenRequest(DaogouPartnerInviteActivity.this, shareUrl).executeToEasyObject(ShortUrl.class);
                            // On a non-zero code, the long URL from SocialShareHelper is kept.
                            if(shortUrl.code == 0) {
                                shareUrl = shortUrl.value.getShortUrl();
                            }

                            List<String> dailyCouponList = new ArrayList<>();

                            // Templates are separated by ";", each as "imageUrl,start,end" with points joined by "_"
                            String templateList = PartnerHelper.getInviteTemplateList(DaogouPartnerInviteActivity.this);
                            if(!TextUtils.isEmpty(templateList)) {
                                String[] templates = templateList.split(";");
                                for (int i=0; templates.length > 0 && i < templates.length; i++) {
                                    String template = templates[i];
                                    if(!TextUtils.isEmpty(template)) {
                                        DaogouPartnerInviteTemplate partnerInviteTemplate = new DaogouPartnerInviteTemplate();
                                        String[] point = template.split(",");
                                        // Templates with fewer than three comma parts are skipped;
                                        // "a.png,10_20,30_40" gives image "a.png", start
                                        // {"10","20"} and end {"30","40"}.
                                        if (point.length >= 3) {
                                            partnerInviteTemplate.setImageUrl(point[0]);
                                            partnerInviteTemplate.setPointStart(point[1].split("_"));
                                            partnerInviteTemplate.setPointEnd(point[2].split("_"));
                                            // Each poster embeds shareUrl, which is why shortening
                                            // must finish first; an empty returned path drops that
                                            // template.
                                            String dailyCouponPath = PartnerHelper.createInviteImage(DaogouPartnerInviteActivity.this, partnerInviteTemplate, shareUrl, 720);
                                            if (!TextUtils.isEmpty(dailyCouponPath)) {
                                                dailyCouponList.add(dailyCouponPath);
                                            }
                                        }
                                    }
                                }
                            }

                            // The result always carries code 0, so an empty list reaches the
                            // adapter as a normal result.
                            return new ListResult<>(0, "", dailyCouponList, null);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ListResult<String>>() {
                        @Override
                        public void accept(ListResult<String> result) throws Throwable {
                            // The loading view is hidden before handleResult, which then decides
                            // what the layout shows for the list.
                            loadingLayout.hide();

                            if(result.code == 0) {
                                // Keeps as many pages alive as there are posters, for example 3
                                // for three images, so pages are not rebuilt while swiping; a null
                                // list gives 1.
                                viewPager.setOffscreenPageLimit(result.items != null? result.items.size(): 1);
                            }

                            // Passes page 1 and a retry listener that reruns loadData.
                            pagerAdapter.handleResult(DaogouPartnerInviteActivity.this, loadingLayout, viewPager, result.code, result.message, result.items, 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData();
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            // Any exception thrown inside map, such as a failed request, ends here
                            // and shows its message with a retry.
                            loadingLayout.showError(throwable.getMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData();
                                }
                            });
                        }
                    });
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
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if(v.getId() == R.id.daogou_partner_invite_bottom_share) {
            // The title and link are copied to the clipboard before the empty check, so copying
            // happens even when there is no poster.
            ClipboardUtils.copyText(this, SocialShareHelper.getShareTitle(this) + "\n" + shareUrl, getString(R.string.social_copy_text_success));

            String shareTitle = SocialShareHelper.getShareTitle(this);
            ArrayList<String> shareImageList = new ArrayList<>();
            // Shares only the image on the current page. Nothing is shared while the pager is empty.
            if (pagerAdapter.getCount() == 0) {
                return;
            }
            // getCurrentItem selects the visible page's image path.
            shareImageList.add(pagerAdapter.getItem(viewPager.getCurrentItem()));

            ShareUtils.share(DaogouPartnerInviteActivity.this, shareTitle, shareUrl, shareImageList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daogou_partner_invite_activity);

        loadingLayout = ViewBinder.findView(this, R.id.loading_layout);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        savePathView = ViewBinder.findView(this, R.id.daogou_partner_invite_bottom_save_path);
        viewPager = ViewBinder.findView(this, R.id.daogou_partner_invite_view_pager);

        ViewBinder.setOnClickListener(this, R.id.daogou_partner_invite_bottom_share, this);

        titleBar.setTitle(R.string.daogou_partner_info_invite);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        // The hint text is followed by the image cache directory path.
        savePathView.setText(getString(R.string.daogou_partner_invite_bottom_save_path) + CacheDir.getImgDir(this));

        pagerAdapter = new EasyViewPagerLoopAdapter<String>(this, R.layout.daogou_partner_invite_item_layout) {
            @Override
            public void bindItem(View itemView, String s, int i) {
                // Null entries are left unbound, so the inflated layout shows as is.
                if(s != null) {
                    GlideLoader.with(activity).loadString(s)
                            .setPlaceholder(R.drawable.image_default)
                            .into((ImageView) ViewBinder.findView(itemView, R.id.daogou_partner_invite_item_image));
                }
            }
        };

        // The adapter is attached empty here and filled when loadData delivers its result.
        viewPager.setAdapter(pagerAdapter);
    }
}
