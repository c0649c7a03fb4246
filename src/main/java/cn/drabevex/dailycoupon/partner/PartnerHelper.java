/*
 * Derives a partner level and rebate amounts from two stored preferences, the commission rate and
 * relation id, together with the UserSession login and master state. It also builds invite
 * posters. The rebate methods gate on that level or on login, then multiply price by the goods'
 * rebate percent and a rate before formatting. The poster method downloads a template image,
 * stamps a QR code of the given text into a box the template marks, and caches the result as a
 * file whose path it returns.
 */
package cn.drabevex.dailycoupon.partner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import cn.drabevex.android.user.UserSession;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.graphics.BitmapUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.utils.FileDownloadUtils;
import com.dalviria.easyandroid.util.encryption.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class PartnerHelper {
	public static float getCommissionRate(Context context) {
		// Defaults to 0 when unset, which fails the level 21 and 22 checks and the rebate gate in
		// calcRebate.
		return SpUtils.getFloat(context, "daogou_partner_commission_rate", 0f) ;
	}

	public static String getRelationId(Context context) {
		return SpUtils.getString2(context, "daogou_partner_relation_id", "") ;
	}

	public static int getPartnerLevel(Context context) {
		// Branches are tried in order, and 22 must come before 21 because a rate of 0.7 or more
		// also passes the rate > 0 test. Relation id set with rate 0.5 gives 21. Empty id, rate 0
		// and a master user gives 20. Empty id, rate 0, not master but logged in gives 10. A set
		// relation id with rate 0 passes no branch and gives 0.
		if (!TextUtils.isEmpty(PartnerHelper.getRelationId(context)) && PartnerHelper.getCommissionRate(context) >= 0.7f) {
			return 22;
		} else if (!TextUtils.isEmpty(PartnerHelper.getRelationId(context)) && PartnerHelper.getCommissionRate(context) > 0f) {
			return 21;
		} else if (TextUtils.isEmpty(PartnerHelper.getRelationId(context)) && (PartnerHelper.getCommissionRate(context) > 0f || UserSession.isMaster(context))) {
			return 20;
		} else if (TextUtils.isEmpty(PartnerHelper.getRelationId(context)) && UserSession.loadUser(context, false) != null) {
			return 10;
		} else {
			return 0;
		}
	}


	public static String calcRebate(Context context, double price, double fanLiPercent) {
		// Only levels 21 and 22 get a rebate, and both imply a positive rate. Price 100, percent
		// 20, rate 0.8 gives 100 * 20 * 0.8 / 100 = 16 before formatting; a percent of 0, or of
		// 100 or more, returns the empty string.
		if (PartnerHelper.getPartnerLevel(context) > 20) {
			if (PartnerHelper.getCommissionRate(context) > 0) {
				if (fanLiPercent > 0 && fanLiPercent < 100) {
					return GoodsDisplayHelper.formatPrice(price * fanLiPercent * PartnerHelper.getCommissionRate(context) / 100);
				}
			}
		}
		return "" ;
	}

	public static String calcPartnerRebate(Context context, double price, double fanLiPercent) {
		if (UserSession.loadUser(context, false) != null) {
			if (fanLiPercent > 0 && fanLiPercent < 100) {
				// Uses a fixed 0.7 rate instead of the stored one, so any logged-in user gets a
				// figure regardless of partner level; price 50 at 10 percent gives about 3.5.
				return GoodsDisplayHelper.formatPrice(price * fanLiPercent * 0.7f / 100);
			}
		}
		return "" ;
	}

	public static String calcGoodsRebate(Context context, Goods goods) {
		// The final price text is parsed as a double; text that is not a number throws
		// NumberFormatException to the caller.
		return calcRebate(context, Double.parseDouble(GoodsDisplayHelper.getFinalPriceText(goods)), goods.getFanLiPercent()) ;
	}

	public static String calcPartnerGoodsRebate(Context context, Goods goods) {
		return calcPartnerRebate(context, Double.parseDouble(GoodsDisplayHelper.getFinalPriceText(goods)), goods.getFanLiPercent()) ;
	}

	/**
	 * Returns the cached poster path, or an empty string when there is no template URL or any step
	 * fails. A non-empty cached file of the same template and text is reused without being
	 * redrawn, so width changes are not applied to it.
	 */
	public static String createInviteImage(Context context, DaogouPartnerInviteTemplate template, String text, int width) {
		if (template == null || TextUtils.isEmpty(template.getImageUrl())) {
			return "" ;
		}

		String image =  template.getImageUrl() ;
		// The cache name comes from the image URL and the QR text, so a new share URL draws a new
		// poster. The poster is always written as JPEG, even under a .png name.
		String fileName = Md5Utils.md5Hex(image + text) + (image.endsWith("png") ? ".png" : ".jpg");
		try {
			File imageFile = new File( CacheDir.getImgDir(context), fileName);
			if (!imageFile.exists() || imageFile.length() <= 0) {
				File downloadFile = FileDownloadUtils.saveFile(context, EasyHttp.get(context)
						.url(image)
						.execute(), CacheDir.getTmpDir(context), fileName) ;
				if (downloadFile != null && downloadFile.exists()) {
					Bitmap bitmap = BitmapUtils.decodeScaledFile(downloadFile.getAbsolutePath(), width, width * 10);

					int newWidth = bitmap.getWidth();
					Bitmap source = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(source);
					// JPEG keeps no alpha, so the white fill gives transparent template areas a
					// white background in the saved file.
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(bitmap, 0, 0, new Paint());
					bitmap.recycle();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(downloadFile.getAbsolutePath(), options);

					// Template points are in pixels of the original image, and the bounds-only
					// decode supplies its width. A 540 decoded width over a 1080 original makes
					// ratio 0.5, moving a point at (200, 1600) to (100, 800).
					float ratio = (float) newWidth / options.outWidth;

					float startX = Float.parseFloat(template.getPointStart()[0]) * ratio;
					float startY = Float.parseFloat(template.getPointStart()[1]) * ratio;
					float endX = Float.parseFloat(template.getPointEnd()[0]) * ratio;
					float endY = Float.parseFloat(template.getPointEnd()[1]) * ratio;

					// The QR code is sized to the box between the two scaled points and drawn with
					// its top-left at the start point.
					int w = (int) Math.abs(startX - endX);
					int h = (int) Math.abs(startY - endY);

					//二维码图片
					Hashtable<EncodeHintType, Object> hst = new Hashtable();
					hst.put(EncodeHintType.MARGIN, 1);
					BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
					Bitmap mBitmap = barcodeEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, w, h, hst);
					canvas.drawBitmap(mBitmap, startX, startY, new Paint());

					BitmapUtils.saveBitmap(source, imageFile.getAbsolutePath(), 80);
				}
			}
			return imageFile.exists() && imageFile.length() > 0 ? imageFile.getAbsolutePath() : "" ;
		} catch (IOException e) {
			LogUtils.error(e, e.getMessage());
			return "" ;
		} catch (Exception e) {
			LogUtils.error(e, e.getMessage());
			return "" ;
		}
	}

	public static String getInviteTemplateList(Context context) {
		return SpUtils.getString2(context, "daogou_partner_invite_template_list", "") ;
	}

}
