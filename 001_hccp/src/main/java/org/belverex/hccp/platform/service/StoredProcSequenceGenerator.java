/*
 * Gets each sequence number by calling the stored procedure sp_pf_next_seqn through Spring's
 * SimpleJdbcCall and then checking the returned map.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;

final class StoredProcSequenceGenerator extends SequenceGenerator {
  private JdbcTemplate jdbcTemplate;

  public StoredProcSequenceGenerator(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  private final long fetchSequence() {
    PLOG.normal.debug("nextSequence BEGIN");
    try {
      // A fresh call object is built for every invocation, so no call state is kept between calls.
      var resultMap = new SimpleJdbcCall(this.jdbcTemplate)
              .withProcedureName("sp_pf_next_seqn")
              .declareParameters(new SqlParameter[]{new SqlOutParameter("result", -5)}).execute(new Object[0]);

      // The sequence is read from the o_seqn entry; a null map, or one without that key, fails
      // with ServiceException.
      if (resultMap == null || !resultMap.containsKey("o_seqn")) {
        throw new ServiceException("get next sequence error with no result");
      }
      var sequenceObject = resultMap.get("o_seqn");
      // Only a Long is accepted; an Integer, a BigDecimal or a null value is rejected as the wrong
      // type.
      if (!(sequenceObject instanceof Long)) {
        throw new ServiceException("get next sequence error with wrong type");
      }

      var currentSequence = (Long) sequenceObject;
      PLOG.normal.debug("get Next Sequence {}", currentSequence);

      return currentSequence;
    } catch (ServiceException exception) {
      throw exception;
    } catch (Exception exception) {
      throw new ServiceException("get Next Sequence Error", exception);
    } finally {
      PLOG.normal.debug("nextSequence END");
    }
  }

  @Override
  final long nextSequence() {
    return this.fetchSequence();
  }

  @Override
  public final void shutdown() {}
}
