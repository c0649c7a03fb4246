/*
 * Wraps Glide in a fluent builder. A static with() call picks a RequestManager, and one load*()
 * call creates the RequestBuilder. Option setters then change that builder and return this, and
 * into(), intoVisible(), intoTarget() or preload() starts the request. The six static pause/resume
 * methods and all three constructors read the string stored under glide_with_application_context
 * through SpUtils.getString2, with "0" as the default. "0" binds Glide to the given Activity,
 * Fragment or Context, and any other value binds it to the application context. A null or
 * destroyed source leaves requestManager null, and a setter called before any load finds
 * requestBuilder null, so those calls do nothing instead of failing.
 */
package com.dalviria.easyandroid.graphics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.view.squareview.SquareImageView;

/**
 * 只封装了部分Glide常用方法
 * 初始化使用with(),最后执行into(View)、preload()等方法 <br/>
 *
 * EXAMPLE：GlideLoader.with(getContext()).loadString(url).setPlaceholder(R.mipmap.default_img).into(imageView);
 */
@SuppressLint("CheckResult")
public class GlideLoader {

    //Glide请求源
    private Context context;
    /**
     * Null when the constructor returned early; every load*() method then skips creating a
     * builder, and the whole chain does nothing.
     */
    private RequestManager requestManager;
    /**
     * Replaced by each load*() call, so options set before a later load are dropped; setters must
     * be called after the load.
     */
    private RequestBuilder<Drawable> requestBuilder;
    //是否调整动图为正方形
    private boolean adjustToSquare;

    private GlideLoader() {}

    /**
     * 恢复请求一个上下文的资源，包括图片等
     *
     * @param context
     */
    public static void resumeRequests(Context context) {
        if (null == context) {
            return;
        }
        // Returns without touching Glide for a destroyed Activity, because Glide.with rejects a
        // destroyed Activity with an exception.
        if (context instanceof Activity && ActivityUtils.isActivityDestroyed((Activity) context)) {
            return;
        }
        // With the default "0" this resumes the requests tied to this context; otherwise it
        // resumes those of the application-wide manager, matching the manager the constructors
        // pick for loads under the same setting.
        if (TextUtils.equals(SpUtils.getString2(context, "glide_with_application_context", "0"), "0")) {
            Glide.with(context).resumeRequests();
        } else {
            Glide.with(context.getApplicationContext()).resumeRequests();
        }
    }

    /**
     * 恢复请求一个Fragment资源，包括图片等
     *
     * @param fragment
     */
    public static void resumeRequests(Fragment fragment) {
        if (null != fragment) {
            // A fragment not attached to an activity returns early as well, so
            // Glide.with(fragment) is never reached for it.
            if (null == fragment.getActivity() || ActivityUtils.isActivityDestroyed(fragment.getActivity())) {
                return;
            }
            if (TextUtils.equals(SpUtils.getString2(fragment.getContext(), "glide_with_application_context", "0"), "0")) {
                Glide.with(fragment).resumeRequests();
            } else {
                Glide.with(fragment.getActivity().getApplicationContext()).resumeRequests();
            }
        }
    }

    /**
     * 恢复请求一个Activity资源，包括图片等
     *
     * @param activity
     */
    public static void resumeRequests(Activity activity) {
        if (null == activity) {
            return;
        }
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (TextUtils.equals(SpUtils.getString2(activity, "glide_with_application_context", "0"), "0")) {
            Glide.with(activity).resumeRequests();
        } else {
            Glide.with(activity.getApplicationContext()).resumeRequests();
        }
    }

    /**
     * 暂停请求一个Activity资源，包括图片等
     *
     * @param activity
     */
    public static void pauseRequests(Activity activity) {
        if (null == activity) {
            return;
        }
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        // Paused requests stay stopped until resumeRequests is called with the same source, so
        // both calls pick the same manager under the same setting.
        if (TextUtils.equals(SpUtils.getString2(activity, "glide_with_application_context", "0"), "0")) {
            Glide.with(activity).pauseRequests();
        } else {
            Glide.with(activity.getApplicationContext()).pauseRequests();
        }
    }

    /**
     * 暂停请求一个上下文的资源，包括图片等
     *
     * @param context
     */
    public static void pauseRequests(Context context) {
        if (null == context) {
            return;
        }
        if (context instanceof Activity && ActivityUtils.isActivityDestroyed((Activity) context)) {
            return;
        }
        if (TextUtils.equals(SpUtils.getString2(context, "glide_with_application_context", "0"), "0")) {
            Glide.with(context).pauseRequests();
        } else {
            Glide.with(context.getApplicationContext()).pauseRequests();
        }
    }

    /**
     * 暂停请求一个Fragment资源，包括图片等
     *
     * @param fragment
     */
    public static void pauseRequests(Fragment fragment) {
        if (null != fragment) {
            // Same guards as resumeRequests(Fragment): a detached fragment or destroyed activity
            // leaves Glide untouched.
            if (null == fragment.getActivity() || ActivityUtils.isActivityDestroyed(fragment.getActivity())) {
                return;
            }
            if (TextUtils.equals(SpUtils.getString2(fragment.getContext(), "glide_with_application_context", "0"), "0")) {
                Glide.with(fragment).pauseRequests();
            } else {
                Glide.with(fragment.getActivity().getApplicationContext()).pauseRequests();
            }
        }
    }

    /**
     * 使用Activity的上下文对象初始化
     *
     * @param activity
     * @return
     */
    public static GlideLoader with(Activity activity) {
        // The returned loader is never null, even for a null or destroyed source; chained calls
        // then run but load nothing.
        return new GlideLoader(activity);
    }

    /**
     * 使用任意的上下文对象初始化
     *
     * @param context
     * @return
     */
    public static GlideLoader with(Context context) {
        return new GlideLoader(context);
    }

    /**
     * 使用Fragment对象初始化，很重要：使用Fragment加载图片时候，在Fragment生命周期结束时会停止加载，不会出现Glide抛出异常
     *
     * @param fragment
     * @return
     */
    public static GlideLoader with(Fragment fragment) {
        return new GlideLoader(fragment);
    }

    //设置占位图片
    public GlideLoader setPlaceholder(int resourceId) {
        // Like every setter below, it changes the stored builder and ignores the value Glide
        // returns, which is why CheckResult lint is suppressed on the class; with no load*() call
        // yet it has no effect.
        if (null != requestBuilder) {
            requestBuilder.placeholder(resourceId);
        }
        return this;
    }

    public GlideLoader setPlaceholder(Drawable placeholder) {
        if (null != requestBuilder) {
            requestBuilder.placeholder(placeholder);
        }
        return this;
    }

    /**
     * 仅仅预加载资源
     */
    public void preload() {
        if (null != requestBuilder) {
            // Fetches and caches the resource without showing it, at the original size.
            requestBuilder.preload();
        }
    }

    /**
     * 预加载并且调整大小
     *
     * @param width
     * @param height
     */
    public void preload(int width, int height) {
        if (null != requestBuilder) {
            // Caches the resource decoded for this pixel size, so a later load of the same model
            // at that size can use it.
            requestBuilder.preload(width, height);
        }
    }

    public GlideLoader setThumbnailMultiplier(float sizeMultiplier) {
        if (null != requestBuilder) {
            // The multiplier must lie between 0 and 1; for example 0.1 with a 400x400 target first
            // shows a 40x40 version of the same model until the full image is ready.
            requestBuilder.thumbnail(sizeMultiplier);
        }
        return this;
    }

    public GlideLoader setThumbnail(RequestBuilder<Drawable> thumbnailRequest) {
        if (null != requestBuilder) {
            // The thumbnail request runs alongside the main one and its result is shown until the
            // main result arrives.
            requestBuilder.thumbnail(thumbnailRequest);
        }
        return this;
    }

    @SafeVarargs
    public final GlideLoader setThumbnails(RequestBuilder<Drawable>... thumbnailRequests) {
        if (null != requestBuilder) {
            requestBuilder.thumbnail(thumbnailRequests);
        }
        return this;
    }

    public GlideLoader setTransformation(Transformation<Bitmap> applyTransformation) {
        if (null != requestBuilder) {
            // Applied to the decoded bitmap before it is shown, replacing transformations set
            // earlier on this builder.
            requestBuilder.transform(applyTransformation);
        }
        return this;
    }

    @SafeVarargs
    public final GlideLoader setTransformations(Transformation<Bitmap>... applyTransformations) {
        if (null != requestBuilder) {
            // All given transformations are applied one after another in argument order.
            requestBuilder.transform(applyTransformations);
        }
        return this;
    }

    @SafeVarargs
    public final GlideLoader setOptionalTransformations(Transformation<Bitmap>... applyTransformations) {
        if (null != requestBuilder) {
            requestBuilder.transforms(applyTransformations);
        }
        return this;
    }

    public GlideLoader setListener(RequestListener<Drawable> requestListener) {
        if (null != requestBuilder) {
            // listener() replaces any listener set before, while addListener() adds one; into()
            // always adds its own on top of either.
            requestBuilder.listener(requestListener);
        }
        return this;
    }

    public GlideLoader applyOptions(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        if (null != requestBuilder) {
            // The options are merged into the builder: values in them replace those set earlier by
            // the matching setters, and setters called afterwards replace them.
            requestBuilder.apply(requestOptions);
        }
        return this;
    }

    public RequestBuilder getRequestBuilder() {
        // Null when no load*() call created a builder; the raw type lets callers reach Glide
        // options not wrapped here.
        if (null != requestBuilder) {
            return requestBuilder;
        }
        return null;
    }

    public GlideLoader dontAnimate() {
        if (null != requestBuilder) {
            requestBuilder.dontAnimate();
        }
        return this;
    }

    public GlideLoader lock() {
        if (null != requestBuilder) {
            requestBuilder.lock();
        }
        return this;
    }

    public GlideLoader dontTransform() {
        if (null != requestBuilder) {
            requestBuilder.dontTransform();
        }
        return this;
    }

    public GlideLoader setError(int resourceId) {
        if (null != requestBuilder) {
            // Shown in place of the image when the load fails.
            requestBuilder.error(resourceId);
        }
        return this;
    }

    public GlideLoader setError(Drawable errorDrawable) {
        if (null != requestBuilder) {
            requestBuilder.error(errorDrawable);
        }
        return this;
    }

    public GlideLoader setErrorBuilder(RequestBuilder<Drawable> errorBuilder) {
        if (null != requestBuilder) {
            // This second request starts only when the main request fails, and its result is shown
            // instead.
            requestBuilder.error(errorBuilder);
        }
        return this;
    }

    public GlideLoader setFallback(int fallbackId) {
        if (null != requestBuilder) {
            // Used when the model passed to load*() is null, for instance loadString(null),
            // instead of the error image.
            requestBuilder.fallback(fallbackId);
        }
        return this;
    }

    public GlideLoader setFallback(Drawable fallbackDrawable) {
        if (null != requestBuilder) {
            requestBuilder.fallback(fallbackDrawable);
        }
        return this;
    }

    public GlideLoader dontTransition() {
        if (null != requestBuilder) {
            // The last transition call wins, so this cancels an earlier setAnimation and vice
            // versa.
            requestBuilder.transition(GenericTransitionOptions.withNoTransition());
        }
        return this;
    }

    /**
     * 调用into后会触发动图加载 , 并监听动图加载完成事件，默认调整为正方形
     *
     * @param imageView
     */
    public void into(ImageView imageView) {
        // The listener is added, so one set through setListener() or addListener() is kept and
        // called as well.
        if (null != requestBuilder && imageView != null) {
            // Both callbacks return false so Glide still puts the resource, or the error image,
            // into the view itself.
            requestBuilder.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // adjustToSquare is read when the resource arrives, not when into() is called,
                    // and it defaults to true.
                    if (adjustToSquare) {
                        // Only a SquareImageView gets the ratio; a drawable without an intrinsic
                        // size passes -1 for that width or height.
                        if (imageView instanceof SquareImageView) {
                            ((SquareImageView) imageView).setRatio(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        }
                    }

                    // Animated drawables such as GIFs are started here once ready.
                    if (resource instanceof Animatable) {
                        ((Animatable) resource).start();
                    }
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * 调用intoVisible后会导致ImageView可见 , 并监听图片加载完成事件，默认调整为正方形
     *
     * @param imageView
     */
    public void intoVisible(ImageView imageView) {
        if (null != requestBuilder && imageView != null) {
            // A CustomTarget built without a size loads the original image size, not the view's
            // size. This target handles only a ready resource, so placeholder and error images are
            // never put into the view.
            requestBuilder.into(
                    new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition< ? super Drawable> transition) {
                            // The view is made visible only on success, so a hidden view stays
                            // hidden when the load fails.
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageDrawable(resource);
                            // Unlike into(), the ratio is set whatever adjustToSquare holds.
                            if (imageView instanceof SquareImageView) {
                                ((SquareImageView) imageView).setRatio(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                            }
                            if (resource instanceof Animatable) {
                                ((Animatable) resource).start();
                            }
                        }
                    }
            );
        }
    }

    public void intoTarget(Target<Drawable> target) {
        if (null != requestBuilder && null != target) {
            // The caller's target receives every callback; no square or animation handling is
            // added here.
            requestBuilder.into(target);
        }
    }

    /**
     * {@link #into(ImageView)}时候才有效
     *
     * @param adjustToSquare
     */
    public GlideLoader setAdjustToSquare(boolean adjustToSquare) {
        // Only the listener added by into() reads this; intoVisible() and intoTarget() ignore it.
        this.adjustToSquare = adjustToSquare;
        return this;
    }

    public GlideLoader addListener(RequestListener<Drawable> listener) {
        if (null != requestBuilder) {
            requestBuilder.addListener(listener);
        }
        return this;
    }

    public GlideLoader loadBitmap(Bitmap bitmap) {
        if (null != requestManager) {
            requestBuilder = requestManager.load(bitmap);
        }
        return this;
    }

    public GlideLoader loadDrawable(Drawable drawable) {
        if (null != requestManager) {
            requestBuilder = requestManager.load(drawable);
        }
        return this;
    }

    public GlideLoader loadResource(Integer resourceId) {
        if (null != requestManager) {
            // A null Integer reaches Glide as a null model, which shows the fallback image if one
            // is set.
            requestBuilder = requestManager.load(resourceId);
        }
        return this;
    }

    public GlideLoader loadObject(Object object) {
        if (null != requestManager) {
            // Glide picks how to fetch the model by its runtime type, such as a Uri, File or URL
            // string.
            requestBuilder = requestManager.load(object);
        }
        return this;
    }

    //直接设置String类型的URL地址
    public GlideLoader loadString(String string) {
        if (null != requestManager) {
            requestBuilder = requestManager.load(string);
        }
        return this;
    }

    public GlideLoader setAnimation(int animationId) {
        if (null != requestBuilder) {
            // animationId names a view animation resource played when the image is set, and it
            // replaces any earlier transition.
            requestBuilder.transition(GenericTransitionOptions.with(animationId));
        }
        return this;
    }

    public GlideLoader setOverride(int width, int height) {
        if (null != requestBuilder) {
            // Sizes are in pixels and are used instead of the target's measured size.
            requestBuilder.override(width, height);
        }
        return this;
    }

    private GlideLoader(Context context) {
        if (null == context) {
            return;
        }
        if (context instanceof Activity && ActivityUtils.isActivityDestroyed((Activity) context)) {
            return;
        }
        // The application context is stored and used to read the setting. Under the default "0",
        // the caller's own context still goes to Glide, so an Activity passed as a Context keeps
        // its lifecycle binding.
        this.context = context.getApplicationContext();
        //配置不为0时使用applicationContext进行Glide加载
        requestManager = Glide.with(!TextUtils.equals(SpUtils.getString2(this.context, "glide_with_application_context", "0"), "0") ? this.context : context);
        // Square adjustment is on by default for every loader that got a request manager.
        adjustToSquare = true;
    }

    private GlideLoader(Activity activity) {
        if (null == activity) {
            return;
        }
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        this.context = activity.getApplicationContext();
        // Under the default "0", loads are tied to the activity, so Glide pauses and clears them
        // with its lifecycle; any other value uses the application manager, which outlives the
        // activity.
        requestManager = TextUtils.equals(SpUtils.getString2(context, "glide_with_application_context", "0"), "0") ? Glide.with(activity) : Glide.with(context);
        adjustToSquare = true;
    }

    private GlideLoader(Fragment fragment) {
        if (null == fragment) {
            return;
        }
        // A detached fragment has no activity to check or bind to, so the loader stays empty.
        if (null == fragment.getActivity()) {
            return;
        }
        if (ActivityUtils.isActivityDestroyed(fragment.getActivity())) {
            return;
        }
        this.context = fragment.getActivity().getApplicationContext();
        // Glide.with(fragment) ties loads to the fragment's lifecycle, so they stop when the
        // fragment ends rather than when the activity does.
        requestManager = TextUtils.equals(SpUtils.getString2(context,
                "glide_with_application_context", "0"), "0") ? Glide.with(fragment) : Glide.with(context);
        adjustToSquare = true;
    }

}
