-- Tables of the user, wealth, sales, finance, platform, app and msg entities (MySQL / MariaDB).

CREATE TABLE IF NOT EXISTS t_address_worker_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  address_id BIGINT,
  user_id BIGINT,
  user_type INT,
  link_type INT
);

CREATE TABLE IF NOT EXISTS t_app_version (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_id BIGINT,
  org_type INT,
  type INT,
  platform INT,
  name VARCHAR(255),
  version VARCHAR(255),
  app_version BIGINT,
  download_url VARCHAR(255),
  forced INT,
  create_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_contact_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  contact_relation_type INT,
  contact_user_tel VARCHAR(255),
  contact_user_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_coupon_code_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  coupon_id BIGINT,
  code VARCHAR(255),
  is_give INT,
  give_time BIGINT,
  user_id BIGINT,
  user_type INT
);

CREATE TABLE IF NOT EXISTS t_coupon_goods_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  coupon_id BIGINT,
  goods_id BIGINT,
  goods_type INT
);

CREATE TABLE IF NOT EXISTS t_coupon_used_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  pid BIGINT,
  corp_id BIGINT,
  org_id BIGINT,
  org_type INT,
  coupon_id BIGINT,
  coupon_code VARCHAR(255),
  coupon_name VARCHAR(255),
  coupon_start_time BIGINT,
  coupon_end_time BIGINT,
  count INT,
  do_time BIGINT,
  do_type INT,
  do_user_id BIGINT,
  do_user_type INT,
  to_user_id BIGINT,
  to_user_type INT,
  order_id BIGINT,
  order_type INT
);

CREATE TABLE IF NOT EXISTS t_user_family_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  family_relation_type INT,
  is_house_hold INT,
  family_user_tel VARCHAR(255),
  family_user_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_userfetch_order_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_fetch_id BIGINT,
  order_id BIGINT,
  order_type INT
);

CREATE TABLE IF NOT EXISTS t_finance_io_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  order_id BIGINT,
  order_type INT,
  io_type INT,
  money BIGINT,
  io_style VARCHAR(255),
  audit_reson VARCHAR(255),
  audit_time BIGINT,
  audit_user BIGINT,
  audit_state INT,
  do_user_id BIGINT,
  do_time BIGINT,
  do_result INT
);

CREATE TABLE IF NOT EXISTS t_finance_invoice_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_id BIGINT,
  org_type INT,
  corp_name VARCHAR(255),
  tax_code VARCHAR(255),
  address VARCHAR(255),
  bank_name VARCHAR(255),
  bank_account VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_houseworker_category_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  category VARCHAR(255),
  increase_rate INT
);

CREATE TABLE IF NOT EXISTS t_houseworker_tracks (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  time BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_houseworker (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  org_id BIGINT,
  org_type INT,
  user_name VARCHAR(255),
  head_image VARCHAR(255),
  create_time BIGINT,
  create_user_id BIGINT,
  create_user_type INT,
  delete_time BIGINT,
  last_login_time BIGINT,
  login_count BIGINT,
  mobile VARCHAR(255),
  nick_name VARCHAR(255),
  open_id VARCHAR(255),
  weixin_id VARCHAR(255),
  job_name VARCHAR(255),
  skills_level INT,
  category VARCHAR(255),
  chief INT,
  divided_ratio INT,
  employee_type INT,
  id_card VARCHAR(255),
  id_card_address VARCHAR(255),
  sex INT,
  country VARCHAR(255),
  province VARCHAR(255),
  city VARCHAR(255),
  district VARCHAR(255),
  home_address VARCHAR(255),
  home_lat BIGINT,
  home_lng BIGINT,
  is_work INT,
  user_state INT,
  induction_time BIGINT,
  offline_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_my_job_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_id BIGINT,
  org_type INT,
  job_type VARCHAR(255),
  level INT,
  name VARCHAR(255),
  max_floating_rate4service_order INT
);

CREATE TABLE IF NOT EXISTS t_order_finance_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  order_id BIGINT,
  order_type INT,
  is_invoice INT,
  invoice_money BIGINT,
  corp_name VARCHAR(255),
  tax_code VARCHAR(255),
  address VARCHAR(255),
  bank_name VARCHAR(255),
  bank_account VARCHAR(255),
  invoice_desc VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_org_coupon (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_id BIGINT,
  org_type INT,
  name VARCHAR(255),
  category VARCHAR(255),
  nstatus INT,
  desc1 TEXT,
  head_img VARCHAR(255),
  head_img_json TEXT,
  desc_img_json TEXT,
  start_time BIGINT,
  end_time BIGINT,
  sales_count BIGINT,
  viewsales_count BIGINT,
  inventory BIGINT,
  sort INT,
  code VARCHAR(255),
  money BIGINT,
  min_payment INT,
  discount_type INT,
  effective_time_type INT,
  limit_count INT,
  need_code INT,
  bgurl VARCHAR(255),
  text_color VARCHAR(255),
  rule_desc TEXT,
  data_from_type INT,
  thirdparty_name VARCHAR(255),
  create_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_org_user_tel (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  org_id BIGINT,
  org_type INT,
  user_name VARCHAR(255),
  head_image VARCHAR(255),
  create_time BIGINT,
  create_user_id BIGINT,
  create_user_type INT,
  delete_time BIGINT,
  last_login_time BIGINT,
  login_count BIGINT,
  tel VARCHAR(255),
  surname VARCHAR(255),
  sex INT,
  user_code VARCHAR(255),
  link_tel1 VARCHAR(255),
  link_tel2 VARCHAR(255),
  link_tel3 VARCHAR(255),
  link_tel4 VARCHAR(255),
  link_tel5 VARCHAR(255),
  consumer_type INT,
  from_type VARCHAR(255),
  is_delete INT,
  user_state INT,
  desc1 TEXT
);

CREATE TABLE IF NOT EXISTS t_org_user_wechat (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  org_id BIGINT,
  org_type INT,
  user_name VARCHAR(255),
  head_image VARCHAR(255),
  create_time BIGINT,
  create_user_id BIGINT,
  create_user_type INT,
  delete_time BIGINT,
  last_login_time BIGINT,
  login_count BIGINT,
  weixin_id VARCHAR(255),
  openid VARCHAR(255),
  unionid VARCHAR(255),
  nick_name VARCHAR(255),
  sex INT,
  country VARCHAR(255),
  province VARCHAR(255),
  city VARCHAR(255),
  headimgurl VARCHAR(255),
  member_tel VARCHAR(255),
  telephone VARCHAR(255),
  telephone2 VARCHAR(255),
  telephone3 VARCHAR(255),
  is_test INT,
  last_ip VARCHAR(255),
  sales_user_id BIGINT,
  sales_user_type INT,
  bind_sales_time BIGINT,
  user_state INT,
  consumer_type INT,
  desc1 TEXT
);

CREATE TABLE IF NOT EXISTS t_platform_function (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  parent_id BIGINT,
  permission VARCHAR(255),
  org_type INT,
  sort INT,
  is_show INT,
  nstatus INT,
  create_time BIGINT,
  update_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_platform_permission (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  permission VARCHAR(255),
  nstatus INT,
  category VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_platform_req_url (
  id BIGINT AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS t_platform_role (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  org_type INT,
  name VARCHAR(255),
  desc1 TEXT,
  nstatus INT,
  create_time BIGINT,
  update_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_platform_role_funcs_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  role_id BIGINT,
  function_id BIGINT
);

CREATE TABLE IF NOT EXISTS t_platform_role_permission_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  role_id BIGINT,
  permission VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_platform_user (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  org_id BIGINT,
  org_type INT,
  user_name VARCHAR(255),
  head_image VARCHAR(255),
  create_time BIGINT,
  create_user_id BIGINT,
  create_user_type INT,
  delete_time BIGINT,
  last_login_time BIGINT,
  login_count BIGINT,
  name VARCHAR(255),
  nick_name VARCHAR(255),
  no VARCHAR(255),
  mobile VARCHAR(255),
  telephone VARCHAR(255),
  email VARCHAR(255),
  password VARCHAR(255),
  promotion_code VARCHAR(255),
  employee_type INT,
  office_id BIGINT,
  id_card VARCHAR(255),
  open_id VARCHAR(255),
  weixin_id VARCHAR(255),
  is_system INT,
  nstatus INT,
  offline_time BIGINT,
  update_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_platform_user_role_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_name VARCHAR(255),
  role_id BIGINT,
  org_id BIGINT,
  org_type INT
);

CREATE TABLE IF NOT EXISTS t_sales_user_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  user_id BIGINT,
  user_type INT,
  user_name VARCHAR(255),
  tel VARCHAR(255),
  code VARCHAR(255),
  commission_ratio INT,
  is_can_fetch_cash INT,
  link_bp_id BIGINT,
  nstatus INT,
  desc1 TEXT,
  create_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_salesman_area_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  country VARCHAR(255),
  province VARCHAR(255),
  city VARCHAR(255),
  district VARCHAR(255),
  community VARCHAR(255),
  buildings VARCHAR(255),
  unit VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_salesman_fetch_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  user_id BIGINT,
  user_type INT,
  tel VARCHAR(255),
  fetch_money BIGINT,
  fetch_time BIGINT,
  pay_type INT,
  audit_state INT,
  audit_time BIGINT,
  audit_user BIGINT,
  audit_msg VARCHAR(255),
  is_success INT,
  error_msg VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_salesman_fetch_order_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  fetch_log_id BIGINT,
  order_id BIGINT,
  order_type INT,
  fetch_money BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_address (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  user_id BIGINT,
  user_type INT,
  user_name VARCHAR(255),
  tel VARCHAR(255),
  title VARCHAR(255),
  country VARCHAR(255),
  province VARCHAR(255),
  city VARCHAR(255),
  district VARCHAR(255),
  community VARCHAR(255),
  sniper VARCHAR(255),
  address VARCHAR(255),
  lat BIGINT,
  lng BIGINT,
  is_default INT,
  link_org_id BIGINT,
  link_org_type INT,
  link_bp_id BIGINT,
  settlement_area BIGINT,
  construction_area BIGINT,
  given_area BIGINT,
  build_private_area BIGINT,
  can_delete INT,
  can_modify INT,
  nstatus INT,
  create_time BIGINT,
  update_time BIGINT,
  service_time4_jz INT
);

CREATE TABLE IF NOT EXISTS t_user_attendance_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  day_time BIGINT,
  start_time INT,
  end_time INT,
  attendance_type INT
);

CREATE TABLE IF NOT EXISTS t_user_attendance_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_id BIGINT,
  org_type INT,
  user_type INT,
  user_id BIGINT,
  day_time BIGINT,
  work_time BIGINT,
  work_lat BIGINT,
  work_lng BIGINT,
  check1_time BIGINT,
  check1_lat BIGINT,
  check1_lng BIGINT,
  check2_time BIGINT,
  check2_lat BIGINT,
  check2_lng BIGINT,
  check3_time BIGINT,
  check3_lat BIGINT,
  check3_lng BIGINT,
  offline_time BIGINT,
  offline_lat BIGINT,
  offline_lng BIGINT,
  work_address VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_user_bank_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  user_name VARCHAR(255),
  bank_name VARCHAR(255),
  card_no VARCHAR(255),
  reserve_mobile VARCHAR(255),
  id_card_no VARCHAR(255),
  id_card_img1 VARCHAR(255),
  id_card_img2 VARCHAR(255),
  id_card_invalide_date BIGINT,
  no_password_pay INT,
  nstate INT
);

CREATE TABLE IF NOT EXISTS t_user_wealth_coupon (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  coupon_id BIGINT,
  coupon_code VARCHAR(255),
  count INT,
  coupon_start_time BIGINT,
  coupon_end_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_wealth_coupon_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  coupon_id BIGINT,
  coupon_name VARCHAR(255),
  coupon_bgurl VARCHAR(255),
  coupon_start_time BIGINT,
  coupon_end_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_do_logs (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  org_id BIGINT,
  org_type INT,
  user_id BIGINT,
  user_type INT,
  user_name VARCHAR(255),
  user_ip VARCHAR(255),
  logclass VARCHAR(255),
  logs TEXT,
  reason TEXT,
  time BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_fetch_cash_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  user_id BIGINT,
  user_type INT,
  fetch_money BIGINT,
  fetch_time BIGINT,
  bank_card_no VARCHAR(255),
  progress INT,
  audit_state INT,
  audit_time BIGINT,
  audit_user BIGINT,
  audit_msg VARCHAR(255),
  error_msg VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_user_wealth_recharge_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  order_id BIGINT,
  order_type INT,
  user_name VARCHAR(255),
  order_code VARCHAR(255),
  pay_type INT,
  cost_money BIGINT,
  gift_money BIGINT,
  payment BIGINT,
  recharge_time BIGINT,
  result INT,
  create_time BIGINT,
  corp_id BIGINT,
  org_id BIGINT,
  org_type INT
);

CREATE TABLE IF NOT EXISTS t_user_suggestions_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  user_id BIGINT,
  user_type INT,
  time BIGINT,
  contact_info VARCHAR(255),
  text TEXT
);

CREATE TABLE IF NOT EXISTS t_user_tracks (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  lat BIGINT,
  lng BIGINT,
  address VARCHAR(255),
  order_id BIGINT,
  order_type INT,
  time BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_vocation_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_id BIGINT,
  org_type INT,
  user_type INT,
  user_id BIGINT,
  start_time BIGINT,
  end_time BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_wealth_wallet (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  user_type INT,
  org_id BIGINT,
  org_type INT,
  points BIGINT,
  credits BIGINT,
  cost_money BIGINT,
  gift_money BIGINT,
  frozen_money BIGINT
);

CREATE TABLE IF NOT EXISTS t_user_wealth_wallet_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  org_id BIGINT,
  org_type INT,
  user_id BIGINT,
  user_type INT,
  user_name VARCHAR(255),
  do_type INT,
  pay_type INT,
  cost_money BIGINT,
  gift_money BIGINT,
  order_id BIGINT,
  order_type INT,
  order_code VARCHAR(255),
  create_time BIGINT
);
