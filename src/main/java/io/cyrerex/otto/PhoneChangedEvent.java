package io.cyrerex.otto;

/**
 * Carries the account's new mobile number after it was changed.
 */
public class PhoneChangedEvent {
    /**
     * No setter, so the number is fixed once the event is built.
     */
    private String phone;

    public PhoneChangedEvent(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
