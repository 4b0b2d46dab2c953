-- Tables only the admin web (webbase) reads and writes.
CREATE TABLE IF NOT EXISTS t_mgr_sms (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  shopId BIGINT,
  time_month BIGINT,
  free_count BIGINT,
  send_count BIGINT
);

CREATE TABLE IF NOT EXISTS t_sms_content_template (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  shopId BIGINT,
  name VARCHAR(255),
  type INT,
  content TEXT,
  desc1 VARCHAR(255),
  check_state INT
);

CREATE TABLE IF NOT EXISTS t_work_order_msg (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  pid BIGINT,
  title VARCHAR(255),
  content TEXT,
  nstate INT,
  create_shopId BIGINT,
  create_userId BIGINT,
  create_time BIGINT,
  attachment_json TEXT
);

CREATE TABLE IF NOT EXISTS t_wechat_notify_msg (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  pid BIGINT,
  org_id BIGINT,
  org_type INT,
  weixin_id VARCHAR(255),
  sort INT,
  name VARCHAR(255),
  class_name VARCHAR(255),
  content TEXT,
  nstate INT,
  notify_time BIGINT,
  user_lables VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_bp_community_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  bp_id BIGINT,
  country VARCHAR(255),
  province VARCHAR(255),
  city VARCHAR(255),
  district VARCHAR(255),
  community VARCHAR(255)
);
