package cn.drabevex.android.alimama;

/**
 * The coupon of the mtop "mama coupon get" answer (data.result): amount, the minimum spend and
 * the period it holds.
 */
public class AliMamaUnionCoupon {
    private double amount;
    /**
     * Both amounts read 0 when the answer omits them. The times stay null then, and are never
     * parsed.
     */
    private double startFee;
    private String effectiveStartTime;
    private String effectiveEndTime;

    public double getAmount() {
        return amount;
    }

    public double getStartFee() {
        return startFee;
    }

    public String getEffectiveStartTime() {
        return effectiveStartTime;
    }

    public String getEffectiveEndTime() {
        return effectiveEndTime;
    }
}
