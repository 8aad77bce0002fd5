package com.selbetix.fingpayupicashwithdrawal.datacache;

/**
 * One key and value of the store that DataSource.ShardPreferences keeps.
 */
public class SharedPreferenceItem {
    public final String key;
    public final String value;

    public SharedPreferenceItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
