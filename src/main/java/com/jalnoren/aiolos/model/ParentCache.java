package com.jalnoren.aiolos.model;

import java.util.Arrays;
import java.util.List;

/**
 * The "parent" module's record (the parent centre): the page shown ("pag"), the login state
 * ("lgn") and the child's age ("age"); login and age carry over to the records written later.
 */
public class ParentCache extends BaseCache {

    private static final List<String> ALLOWED_KEYS = Arrays.asList("pag", "lgn", "age");
    private static final List<String> PERSIST_KEYS = Arrays.asList("lgn", "age");

    @Override
    protected String getName() {
        return "parent";
    }

    @Override
    public boolean isAllowedKey(String key) {
        return ALLOWED_KEYS.contains(key);
    }

    @Override
    public boolean isPersistKey(String key) {
        return PERSIST_KEYS.contains(key);
    }
}
