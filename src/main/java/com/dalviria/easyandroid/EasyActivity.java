package com.dalviria.easyandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

/**
 * Base screen of the library.
 * <p>
 * Order: the subclass's onCreate runs first (content view, extras); then, in onPostCreate and only
 * while the activity is not finishing, {@link #initStatusBar()}, {@link #initContent()} and
 * {@link #initData()}. {@link #loadData()} runs on the first onResume, and again on a later
 * onResume when a subclass has cleared {@link #dataLoaded}.
 */
public class EasyActivity extends AppCompatActivity {

    /**
     * Colour of the bars, "#RRGGBB", from the string extra "themeColor"; null when none was given.
     */
    protected String themeColor;

    /**
     * Set before the first {@link #loadData()}; a subclass clears it to have the load run again on
     * the next onResume.
     */
    protected boolean dataLoaded;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Read before onPostCreate, so initStatusBar sees it; a subclass may still change it
            // in its own onCreate.
            themeColor = getIntent().getStringExtra("themeColor");
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A subclass that finished in onCreate (missing extras, failed check) gets no hooks.
        if (isFinishing()) {
            return;
        }
        initStatusBar();
        initContent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen that finished in onCreate loads nothing.
        if (!dataLoaded && !isFinishing()) {
            // Set before loadData, so a reload asked for inside it (clearing the flag) is not
            // overwritten.
            dataLoaded = true;
            loadData();
        }
    }

    /**
     * Colours the status bar with {@link #themeColor} when one was given.
     */
    public void initStatusBar() {
        // Only "#" values count; names such as "red" are ignored though parseColor would accept
        // them.
        if (!TextUtils.isEmpty(themeColor) && themeColor.startsWith("#")) {
            int color;
            try {
                color = Color.parseColor(themeColor);
            } catch (IllegalArgumentException e) {
                // A malformed colour leaves the bars as they are.
                return;
            }
            // Luminance above 0.5 counts as light and gets dark icons: "#FFFFFF" gives 1.0,
            // "#000000" gives 0.0. The navigation bar is left alone.
            applyBarColor(androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5, false, color);
        }
    }

    /**
     * Places the screen's content (fragments) once the extras are read.
     */
    public void initContent() {
    }

    /**
     * One-time setup after the content is in place.
     */
    public void initData() {
    }

    /**
     * Loads (or reloads) the screen's data.
     */
    public void loadData() {
    }

    /**
     * Sets the status bar colour, and the navigation bar colour when navigationBarColorEnable is
     * true. lightBar asks for dark bar icons (for a light colour).
     */
    public void applyBarColor(boolean lightBar, boolean navigationBarColorEnable, int color) {
        Window window = getWindow();
        // The translucent flag must go and the bar-background flag be set, or the status bar
        // colour is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        // Without a controller the colour is still set, only the icon shade is left as it was.
        if (controller != null) {
            controller.setAppearanceLightStatusBars(lightBar);
        }
        if (navigationBarColorEnable) {
            window.setNavigationBarColor(color);
            if (controller != null) {
                controller.setAppearanceLightNavigationBars(lightBar);
            }
        }
    }

    public void finishWithAnimation(int enterAnim, int exitAnim) {
        // Called right after finish(), so the animations apply to this closing transition.
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void overrideTransition(int enterAnim, int exitAnim) {
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Results of requests started by the activity (EasyTypeAction, pickers) go on to the
     * fragments, which handle them in their own onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getFragments lists only fragments of this manager; nested ones get the result only if
        // their parent passes it on.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Fragments no longer added are skipped.
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
