/*
 * Account settings holder with value equality and a copy method. getCopy yields a separate object
 * with the same four values, so a copy compares equal to its source until one of them is changed.
 * equals covers only part of the state, so two accounts can be equal while one has accepted the
 * privacy terms and the other has not.
 */
package com.elvafen.android.mobildialog3.model.account;

public class Account {
    private boolean allowMarketingInformation;
    private boolean dataPrivacyTermsAccepted;
    private String email;
    private String username;

    /**
     * Username and email compare null-safely, so two null values match and null never matches a
     * non-null value. The marketing flag must also match, but dataPrivacyTermsAccepted is not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = o instanceof Account;
        if (result) {
            Account account = (Account) o;

            if (account.getUsername() == null) {
                if (this.username != null) {
                    return false;
                }
            } else if (!account.getUsername().equals(this.username)) {
                return false;
            }

            if (account.getEmail() == null) {
                if (this.email != null) {
                    return false;
                }
            } else if (!account.getEmail().equals(this.email)) {
                return false;
            }
            return account.isAllowMarketingInformation() == this.allowMarketingInformation;
        }
        return false;
    }

    /**
     * All four fields are copied, including the privacy flag that equals ignores. The strings are
     * shared, which is harmless because String is immutable.
     */
    public Account getCopy() {
        Account account = new Account();
        account.setUsername(this.username);
        account.setEmail(this.email);
        account.setAllowMarketingInformation(this.allowMarketingInformation);
        account.setDataPrivacyTermsAccepted(this.dataPrivacyTermsAccepted);
        return account;
    }

    public String getEmail() {
        return this.email;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isAllowMarketingInformation() {
        return this.allowMarketingInformation;
    }

    public boolean isDataPrivacyTermsAccepted() {
        return this.dataPrivacyTermsAccepted;
    }

    public void setAllowMarketingInformation(boolean allowMarketingInformation) {
        this.allowMarketingInformation = allowMarketingInformation;
    }

    public void setDataPrivacyTermsAccepted(boolean dataPrivacyTermsAccepted) {
        this.dataPrivacyTermsAccepted = dataPrivacyTermsAccepted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
