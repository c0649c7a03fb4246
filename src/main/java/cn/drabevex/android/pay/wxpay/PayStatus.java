/*
 * Holds a payment result code, treats 0 as success, and maps the codes -4, -2, -1 and 0 to fixed
 * Chinese messages.
 */
package cn.drabevex.android.pay.wxpay;

public class PayStatus {
    private int code;

    public PayStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    public String getMessage() {
        switch (code) {
            case -4:
                return "拒绝支付";
            case -2:
                return "支付取消";
            case -1:
                return "支付错误";
            case 0:
                return "支付成功";
            // Any code other than -4, -2, -1 or 0 gives an empty message rather than null.
            default:
                return "";
        }
    }
}
