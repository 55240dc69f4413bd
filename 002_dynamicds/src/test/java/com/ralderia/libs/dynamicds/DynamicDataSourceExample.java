/*
 * Builds two named in-memory H2 databases, each with a one-row table holding its own name.
 * DynamicDataSource then routes queries between them by the current thread's key, so the printed
 * name shows which database answered.
 */
package com.ralderia.libs.dynamicds;

import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Example: DynamicDataSource over two in-memory H2 databases, printing which one answers.
 */
public class DynamicDataSourceExample {

    static DataSource database(String name) {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the database alive after its last connection closes; without it,
        // the table created here would be gone before the routed queries run.
        dataSource.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Each name must be new in the JVM, because creating the same table a second time fails.
        jdbc.execute("create table db (name varchar(20))");
        jdbc.update("insert into db values (?)", name);
        return dataSource;
    }

    public static void main(String[] args) {
        DynamicDataSource dynamicDataSource = new DynamicDataSource();
        dynamicDataSource.setTargetDataSources(Map.of("report", database("report")));
        dynamicDataSource.setDefaultTargetDataSource(database("main"));
        dynamicDataSource.afterPropertiesSet();
        JdbcTemplate jdbc = new JdbcTemplate(dynamicDataSource);
        System.out.println("no key: " + jdbc.queryForObject("select name from db", String.class));
        DynamicDataSourceContextHolder.setDataSourceType("report");
        System.out.println("key report: " + jdbc.queryForObject("select name from db", String.class));
        DynamicDataSourceContextHolder.setDataSourceType(null);
        System.out.println("key null: " + jdbc.queryForObject("select name from db", String.class));
    }
}
