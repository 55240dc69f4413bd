/*
 * Carries one dictionary document: a key, a sub-key and a list of map elements, readable only
 * through getters.
 */
package com.ralderia.libs.dictionary.mongo.entity;

import java.util.List;
import java.util.Map;

public class MongoDictionary {

    private String key;

    private String subKey;

    private List<Map<String, Object>> list;

    public String getKey() {
        return key;
    }

    public String getSubKey() {
        return subKey;
    }

    public List<Map<String, Object>> getList() {
        return list;
    }
}
