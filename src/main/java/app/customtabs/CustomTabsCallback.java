package app.customtabs;

/**
 * What an app hears from its Custom Tabs session. The client's callback binder forwards nothing
 * yet, so it has no members.
 */
public class CustomTabsCallback {
}
