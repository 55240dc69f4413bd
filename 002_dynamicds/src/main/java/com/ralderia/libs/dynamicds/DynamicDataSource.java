/*
 * Routes each connection request to the target DataSource whose lookup key
 * DynamicDataSourceContextHolder currently holds.
 */
package com.ralderia.libs.dynamicds;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 扩展Spring的AbstractRoutingDataSource抽象类，该类充当了DataSource的路由中介，
 * 并且能够在运行时，根据某种key值来动态切换到真正的DataSource上
 **/
public class DynamicDataSource extends AbstractRoutingDataSource {
    @Override
    protected Object determineCurrentLookupKey() {
        // This runs on every getConnection call, so the key must be set before a connection is
        // obtained.
        return DynamicDataSourceContextHolder.getDataSourceType();
    }
}
