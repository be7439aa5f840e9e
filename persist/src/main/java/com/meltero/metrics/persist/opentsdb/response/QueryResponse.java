/*
 * Declares an empty class that holds no fields and defines no methods.
 */
package com.meltero.metrics.persist.opentsdb.response;

public class QueryResponse {

}
