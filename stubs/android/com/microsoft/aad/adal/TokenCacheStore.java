// Stand-in for the ADAL token cache.
package com.microsoft.aad.adal;

import java.util.HashMap;
import java.util.Map;

public class TokenCacheStore {

    private final Map<String, AuthenticationResult> items = new HashMap<>();

    public void removeAll() {
        items.clear();
    }
}
