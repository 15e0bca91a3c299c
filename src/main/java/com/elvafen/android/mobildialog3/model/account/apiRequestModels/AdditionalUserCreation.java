/*
 * Carries an invitee's email address and relation level as a request body, and Gson maps the
 * fields to the JSON keys invitee_email_address and relation_level when it serializes the object.
 */
package com.elvafen.android.mobildialog3.model.account.apiRequestModels;

import com.google.gson.annotations.SerializedName;
import com.elvafen.android.mobildialog3.model.account.AdditionalUser;

public class AdditionalUserCreation {

    @SerializedName("relation_level")
    private AdditionalUser.RelationLevel relationLevel;
    @SerializedName("invitee_email_address")
    private String email;

    /**
     * The constructor takes the email first and the relation level second, the reverse of the
     * field order, and it checks neither for null.
     */
    public AdditionalUserCreation(final String email, final AdditionalUser.RelationLevel relationLevel) {
        this.email = email;
        this.relationLevel = relationLevel;
    }

    public String getEmail() {
        return email;
    }

    public AdditionalUser.RelationLevel getRelationLevel() {
        return relationLevel;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setRelationLevel(AdditionalUser.RelationLevel relationLevel) {
        this.relationLevel = relationLevel;
    }
}
