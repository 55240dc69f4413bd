/*
 * Checks that DynamicDataSource picks the database from the calling thread's key and falls back to
 * the default when the key is null.
 */
package com.ralderia.libs.dynamicds;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DynamicDataSourceTest {

    @Test
    void routesEachConnectionByThisThreadsKey() throws InterruptedException {
        DynamicDataSource dynamicDataSource = new DynamicDataSource();
        dynamicDataSource.setTargetDataSources(Map.of("second", DynamicDataSourceExample.database("second")));
        dynamicDataSource.setDefaultTargetDataSource(DynamicDataSourceExample.database("first"));
        dynamicDataSource.afterPropertiesSet();
        JdbcTemplate jdbc = new JdbcTemplate(dynamicDataSource);
        String sql = "select name from db";
        assertEquals("first", jdbc.queryForObject(sql, String.class));
        DynamicDataSourceContextHolder.setDataSourceType("second");
        // Clearing the key on another thread must leave this thread's key in place, because the
        // holder keeps one value per thread.
        Thread other = new Thread(() -> DynamicDataSourceContextHolder.setDataSourceType(null));
        other.start();
        other.join();
        assertEquals("second", jdbc.queryForObject(sql, String.class));
        // Resetting the key to null checks the fallback and leaves no key set on this thread.
        DynamicDataSourceContextHolder.setDataSourceType(null);
        assertEquals("first", jdbc.queryForObject(sql, String.class));
    }
}
