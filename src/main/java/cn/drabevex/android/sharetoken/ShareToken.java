package cn.drabevex.android.sharetoken;

import com.dalviria.easyandroid.EasyTypeAction;

import java.util.List;

/**
 * A share token as /api/sharetoken/get answers it: the action to run (title, type, action, args)
 * and the images to show with it.
 */
public class ShareToken extends EasyTypeAction.TypeActionArgs {
    private static final long serialVersionUID = 1L;
    /**
     * The image URLs from the answer; null when the answer has none.
     */
    private List<String> img;

    public List<String> getImg() {
        return img;
    }
}
