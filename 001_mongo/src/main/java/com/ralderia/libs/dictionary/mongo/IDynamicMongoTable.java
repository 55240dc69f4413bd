/*
 * Supplies the MongoDB collection name to use at call time.
 */
package com.ralderia.libs.dictionary.mongo;

public interface IDynamicMongoTable {
    public String getTableName();
}
