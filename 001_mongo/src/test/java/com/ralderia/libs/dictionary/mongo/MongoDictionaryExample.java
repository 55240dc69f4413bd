/*
 * Runs MongoDictionaryService against an in-memory Mongo server and prints each result. It wires a
 * MongoTemplate and a fixed collection name, adds two elements under one key and sub-key, renames
 * one and deletes the other. It then clears the fixed name and supplies a router for the last add
 * and query.
 */
package com.ralderia.libs.dictionary.mongo;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Map;

import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Example: MongoDictionaryService over an in-memory mongo-java-server, printing what each call returns.
 */
public class MongoDictionaryExample {

    public static void main(String[] args) {
        MongoServer server = new MongoServer(new MemoryBackend());
        // Try-with-resources closes the client and the finally block stops the server, so both are
        // released even if a call throws.
        try (MongoClient client = MongoClients.create(server.bindAndGetConnectionString())) {
            MongoDictionaryService service = new MongoDictionaryService();
            service.setMongoTemplate(new MongoTemplate(client, "example"));
            service.setTableName("dictionary");
            System.out.println("add: " + service.listOfAdd("color", "warm", Map.of("name", "red")));
            System.out.println("add: " + service.listOfAdd("color", "warm", Map.of("name", "orange")));
            System.out.println("query: " + service.queryDictionary("color", "warm").getList());
            System.out.println("update: " + service.listOfUpdate("color", "warm", "name", "red", "name", "crimson"));
            System.out.println("query: " + service.queryDictionary("color").getList());
            service.listOfDelete("color", "warm", "name", "orange");
            System.out.println("delete, then query: " + service.queryDictionary("color").getList());
            // The router is used only when the fixed name is null; the service test shows that a
            // blank name gives null instead of falling back.
            service.setTableName(null);
            service.setDynamicMongoTable(() -> "dictionary_b");
            service.listOfAdd("color", "cool", Map.of("name", "blue"));
            System.out.println("routed query: " + service.dynamicQueryDictionary("color").getList());
        } finally {
            server.shutdownNow();
        }
    }
}
