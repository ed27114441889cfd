-- 短信后台的 MariaDB 表结构和启动所需的数据. 按位置插入的表 (file_info, submit_message_test) 列序不可改.
-- 程序自己写的时间串 ("yyyy-MM-dd HH:mm:ss,SSS") 用 VARCHAR, 与 now() 比较的 insert_time 类列用 DATETIME.

-- 文件表: 网关与本程序交换 .sms 文件的记录
CREATE TABLE file_info (
  file_sn BIGINT AUTO_INCREMENT PRIMARY KEY,
  yw_code INT, file_name VARCHAR(200), td_sn INT, file_type INT, mobile_count INT,
  create_time DATETIME, update_time DATETIME, status INT DEFAULT 0
);
CREATE TABLE file_info_history LIKE file_info;
CREATE TABLE file_info_submit LIKE file_info;
CREATE TABLE file_info_send LIKE file_info;
CREATE TABLE file_info_send_history LIKE file_info;
CREATE TABLE file_info_report LIKE file_info;
CREATE TABLE file_info_report_history LIKE file_info;
CREATE TABLE file_info_deliver LIKE file_info;
CREATE TABLE file_info_deliver_history LIKE file_info;

-- 测试短信 (TestMessageProductor 按位置插入)
CREATE TABLE submit_message_test (
  submit_sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, user_id VARCHAR(50), sp_number VARCHAR(30), mobile VARCHAR(20), msg_content TEXT, msg_id VARCHAR(1000),
  yw_code INT, status INT, response INT, insert_time DATETIME, update_time DATETIME,
  pknumber INT, pktotal INT, sub_msg_id INT, charge_count INT, msg_format INT, check_user VARCHAR(50), filter_flag INT,
  receive_time VARCHAR(30), scan_time VARCHAR(30), check_time VARCHAR(30), cache_sn INT, content TEXT, md5_index VARCHAR(32),
  src_number VARCHAR(30), src_yw_code INT
);
CREATE TABLE submit_message_test_cache LIKE submit_message_test;

-- 长短信碎片: submit_sn 存碎片带来的编号 (测试表的编号, 或 0 时自动编号), 不唯一
CREATE TABLE submit_message_long (
  submit_sn INT AUTO_INCREMENT,
  user_sn INT, user_id VARCHAR(50), sp_number VARCHAR(30), mobile VARCHAR(20), msg_content TEXT, msg_id VARCHAR(1000),
  yw_code INT, status INT, response INT, insert_time DATETIME, update_time DATETIME,
  pknumber INT, pktotal INT, sub_msg_id INT, charge_count INT, msg_format INT, check_user VARCHAR(50), filter_flag INT DEFAULT 0,
  receive_time VARCHAR(30), scan_time VARCHAR(30), content TEXT, src_number VARCHAR(30), src_yw_code INT,
  KEY (submit_sn), KEY (insert_time)
);
CREATE TABLE submit_message_long_cache LIKE submit_message_long;

-- 待人工审核的短信
CREATE TABLE submit_message_check (
  submit_sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, user_id VARCHAR(50), sp_number VARCHAR(30), mobile VARCHAR(20), msg_content TEXT, msg_id VARCHAR(1000),
  yw_code INT, status INT, response INT, fail_desc VARCHAR(500), insert_time DATETIME, update_time DATETIME,
  pknumber INT, pktotal INT, sub_msg_id INT, charge_count INT, msg_format INT, check_user VARCHAR(50), filter_flag INT,
  receive_time VARCHAR(30), scan_time VARCHAR(30), check_time VARCHAR(30), cache_sn INT, content TEXT, md5_index VARCHAR(32),
  src_number VARCHAR(30), src_yw_code INT,
  KEY (status), KEY (md5_index)
);
CREATE TABLE submit_message_check_cache LIKE submit_message_check;

-- 按内容合并的人工审核: 操作员把 status 置为 1 (通过) 或 2 (驳回)
CREATE TABLE submit_message_check_group (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, content TEXT, md5_index VARCHAR(32) NOT NULL, td_code INT, count INT, status INT, response INT,
  check_user VARCHAR(50), fail_desc VARCHAR(500), check_time DATETIME, check_sp_number VARCHAR(30), src_number VARCHAR(30),
  UNIQUE KEY (md5_index)
);
-- 没有群发计数的短信从 1 开始计数
CREATE TRIGGER submit_message_check_group_count BEFORE INSERT ON submit_message_check_group
  FOR EACH ROW SET NEW.count = IFNULL(NEW.count, 1);
CREATE TABLE submit_message_check_group_history (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, content TEXT, md5_index VARCHAR(32), td_code INT, count INT, status INT, response INT,
  check_user VARCHAR(50), fail_desc VARCHAR(500), insert_time DATETIME
);

-- 审核结果缓存: cache_check 由操作员维护, mass_cache_check 存合并审核的结果
CREATE TABLE cache_check (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  td_code VARCHAR(20), md5_msg_content VARCHAR(32), msg_content TEXT, status INT, check_user VARCHAR(50)
);
CREATE TABLE mass_cache_check (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  td_code VARCHAR(20), md5_msg_content VARCHAR(32), msg_content TEXT, status INT, check_user VARCHAR(50), insert_time DATETIME
);

-- 已提交网关, 等待状态报告
CREATE TABLE submit_message_send_catch (
  submit_sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, sp_number VARCHAR(30), src_number VARCHAR(30), mobile VARCHAR(20), msg_content TEXT, msg_id VARCHAR(1000),
  td_msg_id VARCHAR(50), insert_time DATETIME, update_time DATETIME, status INT, response INT, fail_desc VARCHAR(500),
  yw_code INT, tmp_msg_id VARCHAR(50), pknumber INT, pktotal INT, sub_msg_id INT, charge_count INT, msg_format INT,
  dest_flag VARCHAR(20), msg_receiveTime VARCHAR(30), msg_scanTime VARCHAR(30), msg_wordCheckTime VARCHAR(30),
  msg_sendTime VARCHAR(30), msg_reportTime VARCHAR(30), filter_flag INT, check_user VARCHAR(50), cache_sn INT, src_yw_code INT,
  KEY (mobile, tmp_msg_id), KEY (insert_time)
);

CREATE TABLE submit_message_send_history (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  submit_sn INT, user_sn INT, sp_number VARCHAR(30), mobile VARCHAR(20), msg_content TEXT, msg_id VARCHAR(1000),
  status INT, response INT, fail_desc VARCHAR(500), yw_code INT, tmp_msg_id VARCHAR(50), stat_flag INT DEFAULT 0,
  insert_time DATETIME, update_time DATETIME, pknumber INT, pktotal INT, sub_msg_id INT, charge_count INT, msg_format INT,
  src_number VARCHAR(30), err VARCHAR(20), dest_flag VARCHAR(20), msg_receiveTime VARCHAR(30), msg_scanTime VARCHAR(30),
  msg_wordCheckTime VARCHAR(30), msg_sendTime VARCHAR(30), msg_reportTime VARCHAR(30), check_user VARCHAR(50), cache_sn INT,
  src_yw_code INT, filter_flag INT,
  KEY (stat_flag)
);

-- 给客户的状态报告
CREATE TABLE report_message (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, sp_number VARCHAR(30), mobile VARCHAR(20), msg_id VARCHAR(100), status INT, fail_desc VARCHAR(500),
  try_times INT, insert_time DATETIME, update_time DATETIME, src_number VARCHAR(30), err VARCHAR(20), stat INT,
  submit_time VARCHAR(30)
);

-- 网关收到的状态报告
CREATE TABLE receive_report_info (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  yw_code INT, mobile VARCHAR(20), sp_number VARCHAR(30), status INT, fail_desc VARCHAR(500), arr_time VARCHAR(30),
  sub_sn VARCHAR(50), tmp_msg_id VARCHAR(50), insert_time DATETIME, err VARCHAR(20), stat INT,
  KEY (mobile, tmp_msg_id)
);
CREATE TABLE receive_report_info_cache LIKE receive_report_info;

-- 上行短信
CREATE TABLE receive_deliver (
  deliver_sn BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT DEFAULT 0, sp_number VARCHAR(30), mobile VARCHAR(20), msg_content TEXT, status INT, insert_time DATETIME,
  update_time DATETIME, try_times INT DEFAULT 0, long_msg_count INT, long_msg_id INT, long_msg_sub_sn INT, msg_format INT
);
CREATE TABLE receive_deliver_history LIKE receive_deliver;
-- 客户的上行表
CREATE TABLE deliver_message (
  sn BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, user_id VARCHAR(50), sp_number VARCHAR(30), mobile VARCHAR(20), msg_content TEXT, status INT,
  insert_time DATETIME, long_msg_count INT, long_msg_id INT, long_msg_sub_sn INT, msg_format INT
);

-- BI 文件
CREATE TABLE file_transback_info (
  file_sn INT AUTO_INCREMENT PRIMARY KEY,
  file_name VARCHAR(500), mobile_count INT, status INT, file_type INT, insert_time DATETIME, update_time DATETIME
);

CREATE TABLE submit_history_statistic (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, yw_code INT, src_yw_code INT, response INT, dest_flag VARCHAR(20), send_date VARCHAR(10), amount INT
);

-- 缓存数据 (CacheCenter, KeywordService)
CREATE TABLE user_info (
  user_sn INT PRIMARY KEY,
  user_id VARCHAR(50), sp_number VARCHAR(30), add_msg VARCHAR(100), is_add_msg INT DEFAULT 0, max_mass_num INT DEFAULT 100,
  is_hq INT DEFAULT 0
);
CREATE TABLE user_check_mode (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, check_type VARCHAR(30), check_order INT
);
CREATE TABLE keyword_info (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  td_code VARCHAR(20), level INT, word VARCHAR(200), user_id VARCHAR(50), type INT DEFAULT 1
);
CREATE TABLE white_list (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  type INT, user_id VARCHAR(50), td_code VARCHAR(20), word VARCHAR(200)
);
CREATE TABLE white_mobile (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  user_id VARCHAR(50), mobile VARCHAR(20)
);
-- 黑名单: type 3 全局, 1 按 user_id, 2 按 td_code
CREATE TABLE black_mobile (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  type INT, user_id VARCHAR(50), td_code VARCHAR(20), mobile VARCHAR(20), added_by VARCHAR(50), insert_time DATETIME
);
CREATE TABLE black_scope (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  type INT, user_id VARCHAR(50), td_code VARCHAR(20), scope VARCHAR(20)
);
CREATE TABLE td_info (
  td_code VARCHAR(20) PRIMARY KEY, level INT
);
CREATE TABLE td_switch_info (
  sn INT AUTO_INCREMENT PRIMARY KEY,
  user_sn INT, user_id VARCHAR(50), ori_yw_code INT, ori_sp_number VARCHAR(30), dest_yw_code INT, dest_sp_number VARCHAR(30),
  switch_id VARCHAR(50), switch_time VARCHAR(30), operator VARCHAR(50), status INT
);
CREATE TABLE gate_config (
  name VARCHAR(50) PRIMARY KEY, value VARCHAR(500)
);
CREATE TABLE err_code (
  name VARCHAR(50) PRIMARY KEY, response INT, fail_desc VARCHAR(200), stat INT
);

INSERT INTO gate_config (name, value) VALUES
  ('user_table_name', 'user_info'),
  ('bi_file_switch', '1'),
  ('strict_yw', '999'),
  ('ex_yw_code', '1');

INSERT INTO err_code (name, response, fail_desc, stat) VALUES
  ('blackMobileReject', 10, '黑名单号码', 2),
  ('repeatReject', 11, '重复短信', 2),
  ('whiteFilterReject', 12, '不匹配通道白名单', 2),
  ('basicKeyWordReject', 13, '含基本关键字[$]', 2),
  ('accountKeyWordReject', 14, '含账号关键字[$]', 2),
  ('manualReject', 15, '人工审核', 2),
  ('manualCacheReject', 16, '审核缓存驳回', 2),
  ('specialKeyWordReject', 17, '含特殊关键字[$]', 2),
  ('manualKeyWordReject', 18, '含审核关键字[$]', 2),
  ('massReject', 19, '群发超限驳回', 2),
  ('massCacheReject', 20, '群发审核缓存驳回', 2),
  ('massManualReject', 21, '群发$条, 转人工审核', 2),
  ('ChildCountReject', 22, '子号码过多驳回', 2),
  ('longSpliceFail', 23, '长短信拼接超时', 2),
  ('submitNoResponse', 24, '网关提交无响应', 2),
  ('submitErr', 25, '网关提交失败', 2);
