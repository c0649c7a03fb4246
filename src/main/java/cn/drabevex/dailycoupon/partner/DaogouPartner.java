/*
 * Holds one partner record as parsed by DaogouPartnerInfoLoader from the partnerInfo response:
 * ids, an encrypted commission rate, commission and settlement amounts, a fan count, a group
 * number and a user id. Apart from getters and setters, the only logic is getCommissionRate, which
 * decrypts enRate and parses it to a float, or returns 0 when the value is empty or a lone dot.
 */
package cn.drabevex.dailycoupon.partner;

import android.text.TextUtils;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;

import java.io.Serializable;

public class DaogouPartner implements Serializable {
    /**
     * A fixed version id, so Java serialization does not derive one from the class shape, which
     * would change with any member edit.
     */
    private static final long serialVersionUID = 1L;
    private String pid;
    private String relation_id;
    private String special_id;
    private String relation_pid;
    /**
     * The rate is kept encrypted as text; getEnRate returns it raw, and getCommissionRate decrypts
     * it again on every call.
     */
    private String enRate;
    /**
     * Amounts are plain doubles that DaogouPartnerInfoFragment prints after a "￥" sign, so 12.5
     * shows as "￥12.5".
     */
    private double lastMonthPreCommission;
    private double lastMonthPreSettlement;
    private double curMonthPreCommission;
    private double todayPreCommission;
    private String qqGrooupNumber;


    private int fansQty;

    private String userId;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public String getRelation_pid() {
        return relation_pid;
    }

    public void setRelation_pid(String relation_pid) {
        this.relation_pid = relation_pid;
    }

    public String getEnRate() {
        return enRate;
    }

    public void setEnRate(String enRate) {
        this.enRate = enRate;
    }

    public float getCommissionRate() {
        // matches tests the whole string, so only a value that is exactly "." is rejected here;
        // ".5" still goes on to decryption.
        if(!TextUtils.isEmpty(enRate) && !enRate.matches("\\.")) {
            // The decrypted text must parse as a float, such as "0.3"; otherwise Float.parseFloat
            // throws NumberFormatException to the caller.
            return Float.parseFloat(EasyJinUtils.aesDecrypt(enRate));
        } else {
            return 0;
        }
    }

    public double getLastMonthPreCommission() {
        return lastMonthPreCommission;
    }

    public void setLastMonthPreCommission(double lastMonthPreCommission) {
        this.lastMonthPreCommission = lastMonthPreCommission;
    }

    public double getCurMonthPreCommission() {
        return curMonthPreCommission;
    }

    public void setCurMonthPreCommission(double curMonthPreCommission) {
        this.curMonthPreCommission = curMonthPreCommission;
    }

    public double getTodayPreCommission() {
        return todayPreCommission;
    }

    public void setTodayPreCommission(double todayPreCommission) {
        this.todayPreCommission = todayPreCommission;
    }

    public String getQqGrooupNumber() {
        return qqGrooupNumber;
    }

    public void setQqGrooupNumber(String qqGrooupNumber) {
        this.qqGrooupNumber = qqGrooupNumber;
    }

    public int getFansQty() {
        return fansQty;
    }

    public void setFansQty(int fansQty) {
        this.fansQty = fansQty;
    }

    public double getLastMonthPreSettlement() {
        return lastMonthPreSettlement;
    }

    public void setLastMonthPreSettlement(double lastMonthPreSettlement) {
        this.lastMonthPreSettlement = lastMonthPreSettlement;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
