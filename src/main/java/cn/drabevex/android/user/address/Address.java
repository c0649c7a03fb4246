package cn.drabevex.android.user.address;

/**
 * One address of the user as the address list returns it, and as the screens pass it to each
 * other as JSON under "address". Type 1 is a physical address (receiver name, phone, province,
 * city, district and the street in address); other types are virtual accounts whose text is kept
 * in address.
 */
public class Address {
    private String addressId;
    /**
     * 1 marks a physical address. The value is 0 when the JSON omits it, and 0 counts as a
     * non-physical type.
     */
    private int addressType;
    private String title;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String address;

    public String getAddressId() {
        return addressId;
    }

    public int getAddressType() {
        return addressType;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
