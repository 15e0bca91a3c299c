// Stand-in for the accessor interface that Realm's annotation processor generates for StatusType.
package io.realm;

public interface com_elvafen_android_mobildialog3_model_onboarding_StatusTypeRealmProxyInterface {
    String realmGet$status();

    void realmSet$status(String status);
}
