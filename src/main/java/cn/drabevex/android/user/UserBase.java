/*
 * Holds one user's profile, session and account values as a plain serializable bean, with a getter
 * and a setter for each field and no checks between them. Equality and hashing use userId alone,
 * so two instances with the same id are equal even when every other field differs.
 */
package cn.drabevex.android.user;

import java.io.Serializable;
import java.util.HashMap;

public class UserBase implements Serializable {
    /**
     * Fixed version id for Java serialization; if it changes, instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String phone;
    private String userId;
    private String avatar;
    private String nickName;
    /**
     * UserBaseInfoActivity reads 1 and 2 as the two gender labels; any other value, including the
     * default 0, counts as unset there.
     */
    private int gender;
    private String signature;

    private String token;
    private String lpwd;

    private int userType;
    /**
     * While this is empty, tapping the master row in UserBaseInfoActivity opens the add-master
     * screen; once it is set, the tap does nothing.
     */
    private String masterId;

    private int vipType;
    private String vipExpireAt;

    private double redMoney;
    private int redBean;

    /**
     * The setter keeps the caller's map itself and the getter returns that same object, so a
     * change made through either reference shows up in this bean.
     */
    private HashMap<String, String> subInfo;
    private String updateAt;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UserBase other = (UserBase) obj;
        // Null-safe id comparison: two null ids are equal, and a null id never equals a non-null
        // one.
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        return true;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getLpwd() {
        return lpwd;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public int getRedBean() {
        return redBean;
    }

    public double getRedMoney() {
        return redMoney;
    }

    public String getSignature() {
        return signature;
    }

    public HashMap<String, String> getSubInfo() {
        return subInfo;
    }

    public String getToken() {
        return token;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getVipExpireAt() {
        return vipExpireAt;
    }

    public int getVipType() {
        return vipType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes userId only, to match equals; a null id gives 31 * 1 + 0 = 31.
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLpwd(String lpwd) {
        this.lpwd = lpwd;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRedBean(int redBean) {
        this.redBean = redBean;
    }

    public void setRedMoney(double redMoney) {
        this.redMoney = redMoney;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSubInfo(HashMap<String, String> subInfo) {
        this.subInfo = subInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setVipExpireAt(String vipExpireAt) {
        this.vipExpireAt = vipExpireAt;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
