/*
 * Builds display text for an address: formatFullAddress joins province, city, district and detail
 * with single spaces, and format puts name and phone on one line, eight spaces apart, with the
 * address text on the next.
 */
package cn.drabevex.android.user.address;

public class AddressFormatter {
    public static CharSequence format(CharSequence name, CharSequence phone, CharSequence address) {
        return name
                + "        "
                + phone
                + "\n"
                + address;
    }

    public static CharSequence formatFullAddress(Address address) {
        return address.getProvince()
                + " "
                + address.getCity()
                + " "
                + address.getDistrict()
                + " "
                + address.getAddress();
    }

    public static CharSequence formatContact(Address address) {
        return format(
                address.getName(),
                address.getPhone(),
                formatFullAddress(address)
        );
    }
}
