/*
 * Carries a contact's name and number; the contacts list shows both and checks the number against
 * staff phones, treating a null number as not yet added.
 */
package com.ixdetra.nursing.bean;

/**
 * A person read from the phone's contacts.
 */
public class ContactPersonBean extends BaseModel {
    private String contactName;
    private String contactNumber;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }
}
