/*
 * Personal details with field-by-field equality and a copy method. getCopy also duplicates the
 * nested Address through its own getCopy, so editing the copy's address leaves the source's
 * address untouched. The int title is read from the JSON key "salutation".
 */
package com.elvafen.android.mobildialog3.model.account;

import com.elvafen.remotecontrol.model.app.Address;
import com.google.gson.annotations.SerializedName;

public class User {
    private Address address;
    private String firstName;
    private String lastName;
    private String mobilePhone;
    @SerializedName(value = "salutation")
    private int title;

    /**
     * All five fields take part: title by int comparison, and the strings and Address null-safely.
     * For two Address objects the result depends on Address.equals. The first mismatch returns
     * false at once.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = o instanceof User;
        if (result) {
            User user = (User) o;

            if (user.getTitle() != this.title) {
                return false;
            }

            if (user.getFirstName() == null) {
                if (this.firstName != null) {
                    return false;
                }
            } else if (!user.getFirstName().equals(this.firstName)) {
                return false;
            }

            if (user.getLastName() == null) {
                if (this.lastName != null) {
                    return false;
                }
            } else if (!user.getLastName().equals(this.lastName)) {
                return false;
            }

            if (user.getAddress() == null) {
                if (this.address != null) {
                    return false;
                }
            } else if (!user.getAddress().equals(this.address)) {
                return false;
            }

            // This last comparison is the result. Two null phones match, and a null phone never
            // matches a non-null one.
            if (user.getMobilePhone() == null) {
                return this.mobilePhone == null;
            }
            return user.getMobilePhone().equals(this.mobilePhone);
        }
        return false;
    }

    public Address getAddress() {
        return this.address;
    }

    /**
     * Unlike the other fields, the address is copied deeply through Address.getCopy. The source
     * address must therefore be non-null, or this throws a NullPointerException.
     */
    public User getCopy() {
        User user = new User();
        user.setTitle(this.title);
        user.setFirstName(this.firstName);
        user.setLastName(this.lastName);
        user.setAddress(this.address.getCopy());
        user.setMobilePhone(this.mobilePhone);
        return user;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getMobilePhone() {
        return this.mobilePhone;
    }

    public int getTitle() {
        return this.title;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
