-- hccp 平台运维库 (MariaDB): 流水号与时间戳存储过程 (profile rdbms), 服务统计 (profile ops-module-statistics-enabled), 交易日志
-- 载入: mariadb -h 127.0.0.1 -u root hccp < hccp-mariadb.sql

-- 每日流水计数 (sp_pf_next_seqn)
CREATE TABLE pf_seqn (
	SEQ_DATE INT NOT NULL PRIMARY KEY,
	SEQ_VALUE BIGINT NOT NULL
);

-- 服务统计 (JdbcStatisticsWriter)
CREATE TABLE svc_statistics_d_0 (
	APP_ID_ VARCHAR(32) NOT NULL,
	SVC_ID_ VARCHAR(64) NOT NULL,
	S_INST_ID_ VARCHAR(128) NOT NULL,
	D_SUCCESS_ BIGINT NOT NULL,
	D_FAIL_ BIGINT NOT NULL,
	D_SEVERE_ BIGINT NOT NULL
);

-- 交易日志 (JdbcTxLogWriter)
CREATE TABLE svc_tx_log_0 (
	TRACE_NO VARCHAR(64) NOT NULL,
	SERVICE_ID VARCHAR(64) NOT NULL,
	PLATFORM_DATE INT NOT NULL,
	RESULT_CODE INT NOT NULL,
	MESSAGE_TS DATETIME(3) NOT NULL,
	KEY (TRACE_NO)
);

DELIMITER //

-- 流水号: yyyyMMdd * 10^11 + 当日计数
CREATE PROCEDURE sp_pf_next_seqn(OUT o_seqn BIGINT)
BEGIN
	DECLARE v_date INT DEFAULT CAST(DATE_FORMAT(NOW(), '%Y%m%d') AS UNSIGNED);
	INSERT INTO pf_seqn (SEQ_DATE, SEQ_VALUE) VALUES (v_date, LAST_INSERT_ID(1))
		ON DUPLICATE KEY UPDATE SEQ_VALUE = LAST_INSERT_ID(SEQ_VALUE + 1);
	SET o_seqn = v_date * 100000000000 + LAST_INSERT_ID();
END //

-- 时间戳: 纪元微秒
CREATE PROCEDURE sp_pf_ts_us(OUT o_result BIGINT)
BEGIN
	SET o_result = CAST(UNIX_TIMESTAMP(NOW(6)) * 1000000 AS SIGNED);
END //

DELIMITER ;
