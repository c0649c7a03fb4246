/*
 * An empty View subclass carrying the four standard View constructors. In the adapter's list it
 * serves as a placeholder that marks where a native ad goes until a rendered ad view replaces it.
 * The four-argument constructor needs API 21.
 */
package cn.drabevex.adplus;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class AdPlusNativeBean extends View {
    public AdPlusNativeBean(Context context) {
        super(context);
    }

    public AdPlusNativeBean(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPlusNativeBean(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdPlusNativeBean(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
