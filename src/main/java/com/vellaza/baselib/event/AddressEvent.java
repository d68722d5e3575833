package com.vellaza.baselib.event;

/**
 * Result of an AddressRequest: the address lines of the location, or null when none was found.
 */
public class AddressEvent {

    private final String address;

    public AddressEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
