/*
 * Tests MongoDictionaryService against a fresh in-memory Mongo server in each test. Tests seed
 * documents directly through the MongoTemplate, then check the service's queries and list edits.
 * The fixed name and the router are switched partway through a test to show which collection a
 * call reads.
 */
package com.ralderia.libs.dictionary.mongo;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

import static org.junit.jupiter.api.Assertions.*;

class MongoDictionaryServiceTest {

    private MongoServer server;

    private MongoClient client;

    private MongoTemplate template;

    private MongoDictionaryService service;

    /**
     * Building a new server, client and template for each test keeps each test's data separate;
     * the fixed collection starts as dict and no router is set.
     */
    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        client = MongoClients.create(server.bindAndGetConnectionString());
        template = new MongoTemplate(client, "test");
        service = new MongoDictionaryService();
        service.setMongoTemplate(template);
        service.setTableName("dict");
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    /**
     * Writes a raw document whose field names match MongoDictionary's fields and bypasses the
     * service; with no elements the stored list is empty.
     */
    private void save(String table, String key, String subKey, Document... list) {
        template.insert(new Document("key", key).append("subKey", subKey).append("list", Arrays.asList(list)), table);
    }

    @Test
    void queriesFixedCollectionElseRouter() {
        save("dict", "color", "a", new Document("name", "red"));
        save("dict", "color", "b");
        save("dict", "size", "a");
        save("routed", "color", "c");
        // Only the two color documents in dict count; the size document and the routed collection
        // are ignored.
        assertEquals(2, service.queryList("color").size());
        assertEquals("color", service.queryDictionary("color").getKey());
        assertEquals("b", service.queryDictionary("color", "b").getSubKey());
        // Stored Documents compare equal to Map.of because Document is a Map.
        assertEquals(List.of(Map.of("name", "red")), service.queryDictionary("color", "a").getList());
        // Once the fixed name is cleared, the same call reads the router's collection and finds
        // sub-key c.
        service.setTableName(null);
        service.setDynamicMongoTable(() -> "routed");
        assertEquals("c", service.queryDictionary("color").getSubKey());
    }

    @Test
    void dynamicQueriesUseRouterOverFixedCollection() {
        save("dict", "color", "a");
        save("routed", "color", "c");
        service.setDynamicMongoTable(() -> "routed");
        assertEquals(1, service.dynamicQueryList("color").size());
        assertEquals("c", service.dynamicQueryList("color", "c").get(0).getSubKey());
        assertEquals("c", service.dynamicQueryDictionary("color").getSubKey());
        // Sub-key a exists only in dict, which the dynamic calls skip when a router is set, so
        // nothing is found.
        assertNull(service.dynamicQueryDictionary("color", "a"));
    }

    @Test
    void listOfAddCreatesDocumentAndSkipsEqualElement() {
        service.listOfAdd("color", "a", Map.of("name", "red"));
        // The identical element is expected to be skipped, so red appears once.
        service.listOfAdd("color", "a", Map.of("name", "red"));
        service.listOfAdd("color", "a", Map.of("name", "blue"));
        assertEquals(List.of(Map.of("name", "red"), Map.of("name", "blue")),
                service.queryDictionary("color", "a").getList());
    }

    @Test
    void listOfUpdateSetsFirstMatchingElement() {
        save("dict", "color", "a", new Document("id", 1).append("name", "red"),
                new Document("id", 1).append("name", "pink"));
        // Both elements have id 1, but only the first is expected to become green.
        service.listOfUpdate("color", "a", "id", 1, "name", "green");
        List<Map<String, Object>> list = service.queryDictionary("color", "a").getList();
        assertEquals("green", list.get(0).get("name"));
        assertEquals("pink", list.get(1).get("name"));
        // An id that matches no element gives a result with a matched count of zero.
        assertEquals(0, service.listOfUpdate("color", "a", "id", 9, "name", "x").getMatchedCount());
    }

    @Test
    void listOfDeleteRemovesMatchingElement() {
        save("dict", "color", "a", new Document("id", 1), new Document("id", 2));
        service.listOfDelete("color", "a", "id", 1);
        assertEquals(List.of(Map.of("id", 2)), service.queryDictionary("color", "a").getList());
    }

    @Test
    void updateWithBlankSubKeySetsEveryDocumentOfKey() {
        save("dict", "color", "a");
        save("dict", "color", "b");
        save("dict", "size", "a");
        // A blank sub-key is expected to widen the update to every color document and leave size
        // untouched.
        service.update("color", " ", "subKey", "z");
        assertEquals(2, service.queryList("color").stream().filter(d -> d.getSubKey().equals("z")).count());
        assertEquals("a", service.queryDictionary("size").getSubKey());
    }

    @Test
    void missingRouterBlankNameOrNoTemplate() {
        // With a fixed name but no router, the dynamic call throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.dynamicQueryList("color"));
        service.setTableName(null);
        // Each of these gives null instead of running a query: a null name with no router, a blank
        // router result, a blank fixed name even when a router is set, and a null template.
        assertNull(service.queryList("color"));
        service.setDynamicMongoTable(() -> " ");
        assertNull(service.queryList("color"));
        assertNull(service.dynamicQueryDictionary("color"));
        service.setDynamicMongoTable(() -> "routed");
        service.setTableName(" ");
        assertNull(service.queryList("color"));
        service.setTableName("dict");
        service.setMongoTemplate(null);
        assertNull(service.queryList("color"));
    }
}
