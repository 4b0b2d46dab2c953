-- Tables of commonservice's entities (module/wechat/entity).
CREATE TABLE IF NOT EXISTS t_weixin_account (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  weixin_id VARCHAR(64), origin_id VARCHAR(64), secret VARCHAR(128), token VARCHAR(128), aes_key VARCHAR(128),
  name VARCHAR(128), principal_name VARCHAR(128), icon_url VARCHAR(512), qrurl VARCHAR(512), secure_domain VARCHAR(256),
  desc1 VARCHAR(255), org_id BIGINT, org_type INT, type INT, nstatus INT, service_type_info INT, verify_type_info INT,
  is_open_store INT, is_open_scan INT, is_open_pay INT, is_open_card INT, is_open_shake INT,
  KEY idx_weixin_id (weixin_id)
);
CREATE TABLE IF NOT EXISTS t_wechat_menu (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  pid BIGINT, weixinid VARCHAR(64), menu_name VARCHAR(64), menu_type INT, menu_content VARCHAR(1024), menu_pos INT,
  create_time BIGINT,
  KEY idx_weixinid (weixinid)
);
CREATE TABLE IF NOT EXISTS t_weixin_auth_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  componet_app_id VARCHAR(64), weixin_app_id VARCHAR(64), corp_id BIGINT, open_auth_code VARCHAR(512),
  open_auth_code_expired_time BIGINT, refresh_token VARCHAR(512), func_info VARCHAR(512), auth_time BIGINT,
  KEY idx_app (componet_app_id, weixin_app_id)
);
CREATE TABLE IF NOT EXISTS t_wechat_tip_tmpl_msg_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  weixin_id VARCHAR(64), tip_msg_type VARCHAR(64), templateid VARCHAR(128),
  KEY idx_weixin_tip (weixin_id, tip_msg_type)
);
