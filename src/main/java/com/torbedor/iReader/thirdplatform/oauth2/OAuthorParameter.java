/*
 * Represents one named request parameter that renders itself as a percent-encoded key=value pair
 * and orders by key, then by value, so that sorted collections of parameters come out in a fixed
 * sequence. Equality uses both fields.
 */
package com.torbedor.iReader.thirdplatform.oauth2;

public class OAuthorParameter implements Comparable<OAuthorParameter> {
    private final String key;
    private final String value;

    public OAuthorParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String asUrlEncodedPair() {
        return PercentEncoder.encode(key).concat("=").concat(PercentEncoder.encode(value));
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else if (o == this)
            return true;
        else if (!(o instanceof OAuthorParameter))
            return false;
        OAuthorParameter parameter = (OAuthorParameter) o;
        return parameter.key.equals(key) && parameter.value.equals(value);
    }

    @Override
    public int hashCode() {
        // Adds the two hashes, so equal parameters always share a hash. Swapped pairs such as (a,
        // b) and (b, a) also share one but stay unequal.
        return key.hashCode() + value.hashCode();
    }

    @Override
    public int compareTo(OAuthorParameter parameter) {
        int result = key.compareTo(parameter.key);
        if (result == 0)
            result = value.compareTo(parameter.value);
        return result;
    }

}
