/*
 * Reads and edits MongoDB dictionary documents, each found by a key and an optional subKey and
 * holding an array field named list. Each query or write builds its Criteria through getQuery and
 * resolves a collection name, then hands both to MongoTemplate. The query* and write methods use
 * the fixed tableName when it is set and fall back to the IDynamicMongoTable router, while the
 * dynamic* methods always ask the router. A table name or router, and a MongoTemplate when none is
 * injected, must be set through the setters before calls can reach the database.
 */
package com.ralderia.libs.dictionary.mongo;

import com.mongodb.client.result.UpdateResult;
import com.ralderia.libs.dictionary.mongo.entity.MongoDictionary;

import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class MongoDictionaryService {

    /**
     * Injection is optional, so this may be null; the read paths then return null instead of
     * querying.
     */
    @Autowired(required = false)
    protected MongoTemplate mongoTemplate;

    /**
     * When non-null, this fixed collection name wins over the router for every call that is not
     * dynamic*.
     */
    protected String tableName;

    protected IDynamicMongoTable dynamicMongoTable;

    public MongoTemplate getMongoTemplate() {
        return mongoTemplate;
    }

    public void setMongoTemplate(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public IDynamicMongoTable getDynamicMongoTable() {
        return dynamicMongoTable;
    }

    public void setDynamicMongoTable(IDynamicMongoTable dynamicMongoTable) {
        this.dynamicMongoTable = dynamicMongoTable;
    }

    public List<MongoDictionary> queryList(String key) {
        return queryListByTableName(key, null, calcTableName());
    }

    private List<MongoDictionary> queryList(String key, String subKey) {
        return queryListByTableName(key, subKey, calcTableName());
    }

    public MongoDictionary queryDictionary(String key, String subKey) {
        return queryDictionaryByTableName(key, subKey, calcTableName());
    }

    public MongoDictionary queryDictionary(String key) {
        return queryDictionaryByTableName(key, calcTableName());
    }

    /**
     * Ignores tableName and always consults the router, so it throws IllegalArgumentException when
     * no router is set.
     */
    public List<MongoDictionary> dynamicQueryList(String key) {
        return queryListByTableName(key, null, calcDynamicTableName());
    }

    public List<MongoDictionary> dynamicQueryList(String key, String subKey) {
        return queryListByTableName(key, subKey, calcDynamicTableName());
    }

    public MongoDictionary dynamicQueryDictionary(String key, String subKey) {
        return queryDictionaryByTableName(key, subKey, calcDynamicTableName());
    }

    public MongoDictionary dynamicQueryDictionary(String key) {
        return queryDictionaryByTableName(key, calcDynamicTableName());
    }

    public UpdateResult listOfUpdate(String key, String subKey, String conditionPropName, Object condition, String newValuePropName, Object newValue) {
        // Matches a document whose list holds an element with conditionPropName equal to
        // condition; the positional $ then updates only the first such element, e.g.
        // conditionPropName "code", condition "A" and newValuePropName "name" set list.$.name on
        // the element whose code is A.
        Query query = getQuery(key, subKey, c -> c.and("list." + conditionPropName).is(condition));
        Update update = new Update();
        update.set("list.$." + newValuePropName, newValue);
        return mongoTemplate.updateFirst(query, update, calcTableName());
    }

    public UpdateResult listOfAdd(String key, String subKey, Object obj) {
        Query query = getQuery(key, subKey);
        Update update = new Update();
        // addToSet skips an element equal to one already in list, and the upsert creates the
        // document from key and subKey when none matches.
        update.addToSet("list", obj);
        return mongoTemplate.upsert(query, update, calcTableName());
    }

    public void listOfDelete(String key, String subKey, String conditionPropName, Object condition) {
        // The extra list condition restricts the update to documents that actually contain a
        // matching element.
        Query query = getQuery(key, subKey, c -> c.and("list." + conditionPropName).is(condition));
        Update update = new Update();
        // Removes every list element matching the condition from the first matched document.
        update.pull("list", Query.query(Criteria.where(conditionPropName).is(condition)));
        mongoTemplate.updateFirst(query, update, calcTableName());
    }

    public UpdateResult update(String key, String subKey, String propName, Object obj) {
        Query query = getQuery(key, subKey);
        // updateMulti changes every document with this key, across all subKeys when subKey is
        // blank.
        return mongoTemplate.updateMulti(query, new Update().set(propName, obj), calcTableName());
    }

    private Query getQuery(String key, String subKey, Consumer<Criteria> addition) {
        Criteria criteria = Criteria.where("key").is(key);
        // A null or whitespace-only subKey adds no filter, so the query matches every subKey under
        // the key.
        if (subKey != null && subKey.trim().length() != 0)
            criteria.and("subKey").is(subKey);
        if (addition != null)
            addition.accept(criteria);
        return new Query(criteria);
    }

    private Query getQuery(String key, String subKey) {
        return getQuery(key, subKey, null);
    }

    private List<MongoDictionary> queryListByTableName(String key, String subKey, String tableName) {
        // Returns null rather than an empty list when there is no template or no usable collection
        // name.
        if (mongoTemplate == null) return null;
        if (tableName == null || tableName.trim().length() == 0) return null;
        Query query = getQuery(key, subKey);
        return mongoTemplate.find(query, MongoDictionary.class, tableName);
    }

    private List<MongoDictionary> queryListByTableName(String key, String tableName) {
        return queryListByTableName(key, null, tableName);
    }

    private MongoDictionary queryDictionaryByTableName(String key, String subKey, String tableName) {
        List<MongoDictionary> mongoDictionaries = queryListByTableName(key, subKey, tableName);
        if (mongoDictionaries == null || mongoDictionaries.size() == 0) return null;
        // Only the first match is returned; any further documents with the same key and subKey are
        // ignored.
        return mongoDictionaries.get(0);
    }

    private MongoDictionary queryDictionaryByTableName(String key, String tableName) {
        return queryDictionaryByTableName(key, null, tableName);
    }

    private String calcTableName() {
        // Resolution order is the fixed name, then the router, and otherwise null.
        if (tableName != null) return tableName;
        if (dynamicMongoTable != null) {
            return calcDynamicTableName();
        }
        return null;
    }

    private String calcDynamicTableName() {
        if (dynamicMongoTable == null) throw new IllegalArgumentException("未配置多表路由器（dynamicMongoTable属性）");
        String dynamicName = dynamicMongoTable.getTableName();
        // A blank routed name becomes null, which the read paths turn into a null result.
        if (dynamicName != null && dynamicName.trim().length() != 0) return dynamicName;
        return null;
    }

}
