-- Tables of basicservice modules product, activity, eshop, dic, mgr, contract (columns as their entities map them).
CREATE TABLE IF NOT EXISTS t_activity_banner (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  desc1 VARCHAR(255),
  end_time BIGINT,
  img_url VARCHAR(255),
  jump_goods_id BIGINT,
  jump_goods_type INT,
  jump_url VARCHAR(255),
  nstate INT,
  org_id BIGINT,
  org_type INT,
  sort INT,
  start_time BIGINT
);
CREATE TABLE IF NOT EXISTS t_activity_buygive (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  buy_count INT,
  buy_goods_id BIGINT,
  buy_goods_type INT,
  desc1 VARCHAR(255),
  end_time BIGINT,
  nstate INT,
  org_id BIGINT,
  org_type INT,
  start_time BIGINT,
  title VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_activity_buygive_goods_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  active_id BIGINT,
  give_count INT,
  give_goods_id BIGINT,
  give_goods_type INT
);
CREATE TABLE IF NOT EXISTS t_activity_fullgive (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  desc1 VARCHAR(255),
  end_time BIGINT,
  min_money BIGINT,
  nstate INT,
  org_id BIGINT,
  org_type INT,
  start_time BIGINT,
  title VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_activity_give_goods_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  active_id BIGINT,
  activity_type INT,
  give_count INT,
  give_goods_id BIGINT,
  give_goods_type INT,
  goods_perunit VARCHAR(255),
  goods_price_policy INT,
  goods_specs VARCHAR(255),
  goods_value INT
);
CREATE TABLE IF NOT EXISTS t_activity_goods_join_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  active_id BIGINT,
  activity_type INT,
  goods_count INT,
  goods_id BIGINT,
  goods_type INT
);
CREATE TABLE IF NOT EXISTS t_activity_limitbuy (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  desc1 VARCHAR(255),
  end_time BIGINT,
  limit_count INT,
  nstate INT,
  org_id BIGINT,
  org_type INT,
  start_time BIGINT,
  title VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_activity_promotion (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  desc1 VARCHAR(255),
  end_time BIGINT,
  nstate INT,
  org_id BIGINT,
  org_type INT,
  sort INT,
  start_time BIGINT
);
CREATE TABLE IF NOT EXISTS t_activity_recharge (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  cost_money BIGINT,
  desc1 VARCHAR(255),
  end_time BIGINT,
  gift_money BIGINT,
  nstate INT,
  org_id BIGINT,
  org_type INT,
  start_time BIGINT
);
CREATE TABLE IF NOT EXISTS t_activity_reward_goods_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  active_id BIGINT,
  activity_type INT,
  give_count INT,
  give_goods_id BIGINT,
  give_goods_type INT,
  goods_perunit VARCHAR(255),
  goods_price_policy INT,
  goods_specs VARCHAR(255),
  goods_value INT
);
CREATE TABLE IF NOT EXISTS t_activity_user_reward_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  active_id BIGINT,
  activity_type INT,
  corp_id BIGINT,
  from_owne_type INT,
  from_owner_id BIGINT,
  from_type INT,
  goods_count INT,
  goods_id BIGINT,
  goods_payment BIGINT,
  goods_perunit VARCHAR(255),
  goods_price INT,
  goods_price_policy INT,
  goods_specs VARCHAR(255),
  goods_type INT,
  goods_value INT,
  reward_time BIGINT,
  user_id BIGINT,
  user_type INT
);
CREATE TABLE IF NOT EXISTS t_contract_goods_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  actual_price INT,
  contract_id BIGINT,
  delete_time BIGINT,
  finished_times INT,
  goods_category VARCHAR(255),
  goods_id BIGINT,
  goods_name VARCHAR(255),
  goods_payment BIGINT,
  goods_type INT,
  goods_value BIGINT,
  intention_times VARCHAR(255),
  period_times INT,
  perunit VARCHAR(255),
  price_policy INT,
  specs VARCHAR(255),
  timeperiod_type INT,
  total_work_times INT
);
CREATE TABLE IF NOT EXISTS t_contract_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  actual_end_time BIGINT,
  actual_payment BIGINT,
  address VARCHAR(255),
  audit_reson VARCHAR(255),
  audit_state INT,
  audit_time BIGINT,
  audit_user BIGINT,
  bp_id BIGINT,
  city VARCHAR(255),
  code VARCHAR(255),
  commission_ratio INT,
  community VARCHAR(255),
  contract_state INT,
  corp_id BIGINT,
  country VARCHAR(255),
  create_time BIGINT,
  create_user_type INT,
  create_userid BIGINT,
  data_from_type INT,
  delete_time BIGINT,
  desc1 VARCHAR(255),
  district VARCHAR(255),
  end_time BIGINT,
  financial_audit_reson VARCHAR(255),
  financial_audit_state INT,
  financial_audit_time BIGINT,
  financial_audit_user BIGINT,
  finished_times INT,
  info_audit_reson VARCHAR(255),
  info_audit_state INT,
  info_audit_time BIGINT,
  info_audit_user BIGINT,
  invoice_desc VARCHAR(255),
  invoice_money BIGINT,
  is_invoice INT,
  org_id BIGINT,
  org_type INT,
  payment BIGINT,
  province VARCHAR(255),
  salesman_user_id BIGINT,
  salesman_user_name VARCHAR(255),
  salesman_user_type INT,
  settlement_method VARCHAR(255),
  signed_state INT,
  sniper VARCHAR(255),
  start_time BIGINT,
  title VARCHAR(255),
  total_work_times INT,
  user_address_id BIGINT,
  user_id BIGINT,
  user_type INT
);
CREATE TABLE IF NOT EXISTS t_dic_common (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  dtype VARCHAR(255),
  is_leaf INT,
  name VARCHAR(255),
  nstatus INT,
  pid BIGINT,
  sort INT,
  value VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_giftbag_pd_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  commission_ratio INT,
  gift_bag_id BIGINT,
  goods_id BIGINT,
  goods_name VARCHAR(255),
  goods_type INT,
  min_goods_value INT,
  perunit VARCHAR(255),
  price INT,
  price_policy INT,
  specs VARCHAR(255),
  times INT
);
CREATE TABLE IF NOT EXISTS t_giftbag_used_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS t_goods_price (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  business_price INT,
  contract_price INT,
  goods_id BIGINT,
  goods_type INT,
  max_goods_value INT,
  max_price INT,
  min_goods_value INT,
  min_price INT,
  org_id BIGINT,
  org_type INT,
  perunit VARCHAR(255),
  price INT,
  price_policy INT,
  specs VARCHAR(255),
  times INT
);
CREATE TABLE IF NOT EXISTS t_goods_work_efficiency (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  efficiency_value INT,
  goods_id BIGINT,
  goods_type INT,
  max_goods_value INT,
  min_goods_value INT,
  price_policy INT
);
CREATE TABLE IF NOT EXISTS t_mgr_kf_complaints_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  create_time BIGINT,
  customer_evaluate INT,
  kf_user_id BIGINT,
  kf_user_name VARCHAR(255),
  nstate INT,
  order_id BIGINT,
  order_type INT,
  org_id BIGINT,
  org_type INT,
  reason VARCHAR(255),
  resolve_method VARCHAR(255),
  telephone VARCHAR(255),
  type_title VARCHAR(255),
  user_id BIGINT,
  user_type INT
);
CREATE TABLE IF NOT EXISTS t_mgr_kf_complaints_type (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_id BIGINT,
  org_type INT,
  pid BIGINT,
  title VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_mgr_msg_user (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  create_time BIGINT,
  msg_content VARCHAR(255),
  msg_sub_type INT,
  msg_type INT,
  obj_class VARCHAR(255),
  obj_id BIGINT,
  read_time BIGINT,
  use_type INT,
  user_id BIGINT
);
CREATE TABLE IF NOT EXISTS t_mgr_report_tips_users (
  id BIGINT AUTO_INCREMENT PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS t_mgr_training_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  creator_user_id BIGINT,
  creator_user_type INT,
  end_time BIGINT,
  org_id BIGINT,
  org_type INT,
  readme VARCHAR(255),
  start_time BIGINT,
  title VARCHAR(255),
  train_payment BIGINT,
  trainer_user_id BIGINT,
  trainer_user_type INT
);
CREATE TABLE IF NOT EXISTS t_mgr_training_process_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  comment VARCHAR(255),
  img_url VARCHAR(255),
  log_time BIGINT,
  log_user_id BIGINT,
  log_user_type INT,
  training_id BIGINT
);
CREATE TABLE IF NOT EXISTS t_mgr_user_communication_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  content VARCHAR(255),
  corp_id BIGINT,
  kf_user_id BIGINT,
  kf_user_name VARCHAR(255),
  log_time BIGINT,
  user_id BIGINT,
  user_type INT
);
CREATE TABLE IF NOT EXISTS t_mgr_user_interview_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  create_time BIGINT,
  kf_user_id BIGINT,
  kf_user_name VARCHAR(255),
  next_time BIGINT,
  order_id BIGINT,
  order_type INT,
  org_id BIGINT,
  org_type INT,
  reason VARCHAR(255),
  result VARCHAR(255),
  type_title VARCHAR(255),
  update_time BIGINT,
  user_id BIGINT,
  user_type INT
);
CREATE TABLE IF NOT EXISTS t_mgr_user_interview_type (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  org_id BIGINT,
  org_type INT,
  pid BIGINT,
  title VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_org_dic_tree (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  desc1 VARCHAR(255),
  dtype VARCHAR(255),
  icon VARCHAR(255),
  is_leaf INT,
  name VARCHAR(255),
  nstatus INT,
  org_id BIGINT,
  org_type INT,
  pid BIGINT,
  sort INT,
  value VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_org_group_goods_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  goods_id BIGINT,
  goods_img VARCHAR(255),
  goods_name VARCHAR(255),
  goods_type INT,
  group_id BIGINT,
  group_name VARCHAR(255),
  sort INT
);
CREATE TABLE IF NOT EXISTS t_org_group_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  create_time BIGINT,
  desc1 VARCHAR(255),
  icon_url VARCHAR(255),
  name VARCHAR(255),
  nstatus INT,
  org_id BIGINT,
  org_type INT,
  show_style VARCHAR(255),
  sort INT,
  update_time BIGINT
);
CREATE TABLE IF NOT EXISTS t_org_holidays (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  day_time BIGINT,
  org_id BIGINT,
  org_type INT,
  title VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_org_hot_goods_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  goods_id BIGINT,
  goods_img VARCHAR(255),
  goods_name VARCHAR(255),
  goods_type INT,
  org_id BIGINT,
  org_type INT,
  sort INT
);
CREATE TABLE IF NOT EXISTS t_org_industry_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  dtype VARCHAR(255),
  is_leaf INT,
  name VARCHAR(255),
  nstatus INT,
  org_id BIGINT,
  org_type INT,
  pid BIGINT,
  sort INT,
  value VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_org_pd_giftbag (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  category VARCHAR(255),
  desc1 VARCHAR(255),
  desc_img_json TEXT,
  effective_day INT,
  end_time BIGINT,
  head_img VARCHAR(255),
  head_img_json TEXT,
  inventory BIGINT,
  name VARCHAR(255),
  nstatus INT,
  org_id BIGINT,
  org_type INT,
  payment BIGINT,
  rule_desc VARCHAR(255),
  sales_count BIGINT,
  sort INT,
  start_time BIGINT,
  viewsales_count BIGINT
);
CREATE TABLE IF NOT EXISTS t_org_pdservice (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  category VARCHAR(255),
  commission_max_ratio INT,
  commission_min_ratio INT,
  commission_ratio INT,
  desc1 VARCHAR(255),
  desc_img_json TEXT,
  effective_day INT,
  end_time BIGINT,
  head_img VARCHAR(255),
  head_img_json TEXT,
  inventory BIGINT,
  job_min_level INT,
  job_name VARCHAR(255),
  name VARCHAR(255),
  nstatus INT,
  org_id BIGINT,
  org_type INT,
  sales_count BIGINT,
  sort INT,
  start_time BIGINT,
  viewsales_count BIGINT
);
CREATE TABLE IF NOT EXISTS t_org_product (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  brand_id BIGINT,
  brand_name VARCHAR(255),
  business_price BIGINT,
  carriage_fee INT,
  category VARCHAR(255),
  desc1 VARCHAR(255),
  desc_img_json TEXT,
  end_time BIGINT,
  expiry_date VARCHAR(255),
  express_way INT,
  head_img VARCHAR(255),
  head_img_json TEXT,
  inventory BIGINT,
  is_recycled INT,
  max_price BIGINT,
  min_price BIGINT,
  name VARCHAR(255),
  nstatus INT,
  org_id BIGINT,
  org_type INT,
  perunit VARCHAR(255),
  pickup_address VARCHAR(255),
  pickup_way INT,
  price BIGINT,
  product_id BIGINT,
  product_region VARCHAR(255),
  sales_count BIGINT,
  sales_price BIGINT,
  sort INT,
  specs VARCHAR(255),
  start_time BIGINT,
  viewsales_count BIGINT,
  weight VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_points_goods_link (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  desc1 VARCHAR(255),
  goods_id BIGINT,
  goods_type INT,
  limit_count INT,
  nstatus INT,
  org_id BIGINT,
  org_type INT,
  perunit VARCHAR(255),
  points INT,
  sale_count INT,
  sort INT,
  specs VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_product_brand (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  desc1 VARCHAR(255),
  head_img VARCHAR(255),
  name VARCHAR(255),
  nstatus INT,
  org_id BIGINT,
  org_type INT,
  sort INT
);
CREATE TABLE IF NOT EXISTS t_product_category (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  goods_type INT,
  name VARCHAR(255),
  org_id BIGINT,
  org_type INT
);
CREATE TABLE IF NOT EXISTS t_training_user_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  is_join INT,
  sign_address VARCHAR(255),
  sign_lat BIGINT,
  sign_lng BIGINT,
  sign_time BIGINT,
  train_comment VARCHAR(255),
  train_comment_score INT,
  train_comment_time BIGINT,
  training_id BIGINT,
  user_comment VARCHAR(255),
  user_comment_score INT,
  user_comment_time BIGINT,
  user_id BIGINT,
  user_type INT
);
CREATE TABLE IF NOT EXISTS t_user_giftbag_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  create_time BIGINT,
  from_owne_type INT,
  from_owner_id BIGINT,
  from_type INT,
  gift_bag_id BIGINT,
  goods_count INT,
  goods_id BIGINT,
  goods_type INT,
  goods_value BIGINT,
  payment BIGINT,
  perunit VARCHAR(255),
  price INT,
  price_policy INT,
  specs VARCHAR(255),
  user_id BIGINT,
  user_type INT
);
CREATE TABLE IF NOT EXISTS t_user_points_used_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  corp_id BIGINT,
  event_name VARCHAR(255),
  goods_id BIGINT,
  goods_name VARCHAR(255),
  goods_type INT,
  log_text VARCHAR(255),
  log_time BIGINT,
  perunit VARCHAR(255),
  points INT,
  specs VARCHAR(255),
  user_do_type INT,
  user_id BIGINT,
  user_type INT
);
