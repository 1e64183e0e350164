/*
 * A data manipulation that exposes an SQL string and its parameters, keyed by Integer.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;

public interface SqlStatementDataManipulation extends DataManipulation {
    String getSql();
    Map<Integer, Object> getParameters();
}
